/*
 * Checks the chat text helpers. ChatLink and ChatMsgs accept only known in-app links and actions,
 * ChatHours shifts opening hours into the viewer's zone, and ChatContext trims and bounds the
 * context fields. TicketSysText, SupportTitle, ticketSentText and chatReplySig build the shown
 * strings and the reply signature. The second test feeds each helper input it should refuse.
 */
package net.telnoza.shared

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ChatTextTest {
    private fun card(vararg a: ChatAction) = TicketMsg(4, "", "", emptyList(), actions = a.toList())

    @Test fun `J3 chat links, actions, hours, context and system lines`() {
        // Surrounding spaces are trimmed, and the capitalised path still resolves.
        assertEquals(ChatTarget.Go(Dest.Funds), ChatLink.parse(" pt://Funds "))
        val help = ChatAction(ChatAction.OPEN, "Help", "pt://help")
        val handoff = ChatAction(ChatAction.HANDOFF, "Agent", "")
        val actions = ChatMsgs.actionsOf(
            card(help, ChatAction(ChatAction.OPEN, "Site", "https://telnoza.example"), handoff,
                ChatAction(ChatAction.REPLY, "Yes", " "), ChatAction("pay", "Pay", "x"), ChatAction(ChatAction.REPLY, "", "ok")),
        )
        assertEquals(listOf(help, handoff), actions)

        val hours = ChatHours("09:00", "18:00", "UTC", openNow = true)
        // Opening hours of 09:00 to 18:00 UTC become 17:00 to 02:00 in a UTC+8 zone.
        assertEquals("17:00–02:00", hours.line("{start}–{end}", ZoneId.of("Asia/Taipei"), Instant.parse("2026-12-10T03:00:00Z")))
        val ctx = ChatContext.of("s".repeat(70), "deposit", " 981 ", "zh-TW")
        // The 70-character screen is cut to 64, and the reference id is trimmed.
        assertEquals(64, ctx.screen.length)
        assertEquals("981", ctx.refId)

        val joined = TicketMsg(3, "", "", emptyList(), code = "agent_joined", agentName = "Mia")
        // The agent name fills the {name} slot.
        assertEquals("Mia joined", TicketSysText.of(joined, { "{name} joined" }, "An agent joined"))
        assertEquals("Chat", SupportTitle.of("ticket", "Deposit missing", "Chat", origin = "chat"))
        assertEquals("Ticket 1042 sent", ticketSentText("Ticket {no} sent", "Sent", "1042"))
        assertTrue(ChatErrors.chatUnavailable(ApiError(405, null, null)))
        // The signature joins the ticket id, the text's hashCode, the file count and the file ids.
        assertEquals("chat:t-1:${"hi".hashCode()}:2:f-1,f-2", chatReplySig("t-1", "hi", listOf("f-1", "f-2")))
    }

    @Test fun `links, actions and system lines refuse what they do not know`() {
        // Refused forms: another scheme, a query, an extra path segment, an unknown path with an
        // id, a single slash and null.
        for (raw in listOf("https://telnoza.example/funds", "pt://funds?x=1", "pt://market/3", "pt://funds/more", "pt:/funds", null)) {
            assertNull(ChatLink.parse(raw), raw)
        }
        // The handoff action that passed on the earlier card gives nothing on a message whose
        // first field is 2.
        assertTrue(ChatMsgs.actionsOf(TicketMsg(2, "", "", emptyList(), actions = listOf(ChatAction("handoff", "Agent", "")))).isEmpty())
        // A kyc context keeps no reference id, and the wallet kind becomes refKind "none".
        assertEquals("", ChatContext.of("kyc", "kyc", "77").refId)
        assertEquals("none", ChatContext.of("x", "wallet", "5").refKind)
        // This closing text has no code but is still mapped through the template.
        assertEquals("closed", TicketSysText.of(TicketMsg(3, "", "用戶結案", emptyList()), { "closed" }, ""))
        // An unknown code falls back to the message's own text.
        assertEquals("hello", TicketSysText.of(TicketMsg(3, "", "hello", emptyList(), code = "unknown"), { "x" }, ""))
        // A blank agent name uses the fallback.
        assertEquals("Anon", TicketSysText.of(TicketMsg(3, "", " ", emptyList(), code = "agent_joined"), { "{name}" }, "Anon"))
        assertEquals("Sent", ticketSentText("Ticket {no} sent", "Sent", " "))
        assertFalse(ChatErrors.chatUnavailable(ApiError(500, null, null)))
        // A full day keeps its 24:00 end.
        assertEquals("00:00" to "24:00", ChatHours.localRange("00:00", "24:00", "UTC", ZoneOffset.UTC, Instant.EPOCH))
        assertNull(ChatHours.UNKNOWN.line("{start}", ZoneOffset.UTC, Instant.EPOCH))
    }
}
