/*
 * Runs SupportBackend.Live against StandIn's local server. It covers opening chats, replies,
 * polling, hand-off, closing, rating, ticket lists and pages, file upload and help search. It also
 * covers how error replies and a rejected session surface. Before each test, the shared state is
 * reset and a signed-in session is adopted.
 */
package net.telnoza.shared

import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class SupportTest {
    private val s = SupportBackend.Live

    @BeforeTest fun signIn() {
        val server = StandIn.reset()
        Api.adopt(server.signIn(2))
    }

    @Test fun `J2 chat, hand off, close, rate, tickets, files and help`() = runBlocking {
        val chat = s.open(ChatContext.of("funds", "deposit", "42"), "open-1", demo = false)
        val id = chat.ticket.id
        // Reusing the key open-1 returns the same ticket, even with a different context.
        assertEquals(id, s.open(ChatContext.of("funds"), "open-1", demo = false).ticket.id)
        s.reply(id, "Where is my deposit?", emptyList(), "reply-1")
        // The repeated key reply-1 must not add a second message; the poll below sees only one.
        s.reply(id, "Where is my deposit?", emptyList(), "reply-1")

        val poller = ChatPoller().apply { seed(chat.ticket.seq, ChatState.of(chat.ticket.state)) }
        val r = s.poll(id, poller.after)
        poller.onSuccess(r, elapsedMs = 5_000)
        assertEquals(listOf("Where is my deposit?"), r.msgs.map { it.body })
        // After one message is received, the poller's cursor has moved to 1.
        assertEquals(1, poller.after)

        val h = s.handoff(id)
        assertEquals("You're next", ChatQueue.text(h.queuePosition, ChatState.of(h.state), "{n} ahead", "You're next"))
        assertEquals(SupportUnread(1, id), s.unread())

        assertTrue(ChatRating.canRate(s.close(id)))
        val rated = s.rate(id, 5, "quick")
        assertFalse(ChatRating.canRate(rated))
        assertEquals(
            listOf(TicketSys.HandoffRequested, TicketSys.UserClosed, TicketSys.ChatEnded, TicketSys.Rated),
            rated.msgs.mapNotNull(TicketSys::of),
        )
        // A second rating fails with RATING_EXISTS.
        assertTrue(ChatErrors.isCode(assertFailsWith<ApiError> { s.rate(id, 4, "") }, ChatErrors.RATING_EXISTS))
        assertEquals("", s.unread().openChatId)

        val second = s.open(ChatContext.of("history"), "open-2", demo = false).ticket.id
        assertEquals(setOf(id, second), s.tickets().map { it.id }.toSet())
        assertEquals(5, s.tickets().single { it.id == id }.ratedScore)
        assertEquals(rated, s.ticket(id))
        // With pages of one row, the first page reports more, and joining it with page 1 yields
        // both tickets with nothing more to load.
        val first = s.ticketPage(0, 1)
        assertTrue(first.hasMore)
        val all = TicketList.of(first) + s.ticketPage(1, 1)
        assertEquals(2, all.rows.size)
        assertFalse(all.hasMore)

        val bytes = byteArrayOf(1, 2, 3, 0, -1)
        // Zero and negative bytes must survive the upload and download round trip.
        assertContentEquals(bytes, s.file(s.upload(bytes, "receipt.png", "image/png")))

        val rows = s.helpSearch("fee")
        assertEquals(listOf("kb-withdraw"), rows.map { it.kbId })
        assertEquals(listOf("funds" to "Funds"), HelpCats.chips(rows) { null })
        val article = s.helpArticle(rows[0].kbId)
        assertEquals(listOf("kb-deposit"), article.related.map { it.kbId })
        assertEquals("Withdrawing", HelpMd.blocks(article.bodyMd).first().plain)
    }

    @Test fun `an error answer becomes an ApiError and a rejected session signs out`() = runBlocking {
        val id = s.open(ChatContext.of("me"), "open-3", demo = false).ticket.id
        // Rating a chat that is still open is refused with 409, and such an error does not mark
        // the service down.
        val e = assertFailsWith<ApiError> { s.rate(id, 5, "") }
        assertEquals(409, e.status)
        assertEquals(ChatErrors.RATING_NOT_ALLOWED, e.code)
        assertEquals("rate after the chat is closed", e.message)
        assertFalse(Health.down)

        var gone = 0
        SessionGone.onGone { gone++ }
        // An unknown refresh token makes the next call fail with 401, which fires the gone handler
        // once and clears the stored refresh.
        Api.reinstate("r-unknown")
        assertEquals(401, assertFailsWith<ApiError> { s.unread() }.status)
        assertEquals(1, gone)
        assertNull(Api.currentRefresh())
    }
}
