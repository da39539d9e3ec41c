/*
 * Checks the market discussion helpers. These cover send limits, the viewer's holding label for a
 * market, post age, and applying a like or reply to a post. The pos helper builds a PmPosition
 * that varies only outcome, shares, market and status.
 */
package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DiscussionTest {
    private fun pos(outcome: Int, shares: Long, market: Long = 7, status: Int = 0) =
        PmPosition(1, market, outcome, shares, 0, 0, 0, status, 0, "", "", 0, 0, "", "", false)
    private val post = PmPost(1, 7, 0, "ana", null, "Rain tomorrow?", 0, 3, 2, false, false, "2026-12-09T23:48:00Z")

    @Test fun `J17 send, hold label, age, likes and replies of a market post`() {
        assertTrue(Discussion.canSend("  Rain tomorrow?  "))
        // Only open positions in market 7 count, and the result is outcome 1 with its shares. The
        // market 8 position is ignored.
        val hold = Discussion.myHold(listOf(pos(0, 1_000_000), pos(1, 1_250_500_000), pos(1, 9, market = 8)), 7)
        assertEquals(PmHold(1, 1_250_500_000), hold)
        // Shares are in millionths: 1_250_500_000 shows as 1,250.5 under the outcome name "Down".
        assertEquals("Down · 1,250.5", Discussion.holdLabel(hold, listOf("Up", "Down"), "{o} · {n}", "—"))
        // createdAt lies twelve minutes before the given now.
        assertEquals(SessionText.Ago.Minutes(12), Discussion.ago(DiscussionTime.ms(post.createdAt), 1_796_860_800_000))
        assertEquals(post.copy(likes = 4, liked = true), Discussion.withLike(post, PmLike(true, 4)))
        // An open reply to post 1 raises replies from 2 to 3. A reply with status 1 leaves the
        // count at 2.
        assertEquals(3, Discussion.afterReply(post, post.copy(id = 2, parentId = 1)).replies)
        assertEquals("AN", Discussion.initials(post.author))
    }

    @Test fun `length counts code points and closed or empty holds say so`() {
        // Each emoji is two UTF-16 chars but counts as one toward MAX_BODY, since length is
        // measured in code points.
        assertTrue(Discussion.canSend("😀".repeat(Discussion.MAX_BODY)))
        assertFalse(Discussion.canSend("a".repeat(Discussion.MAX_BODY + 1)))
        assertFalse(Discussion.canSend(" \n "))
        // Negative shares show as "0".
        assertEquals("0", Discussion.sharesText(-4_000))
        // A closed position and outcome 2 leave no hold.
        assertNull(Discussion.myHold(listOf(pos(0, 5, status = 1), pos(2, 5)), 7))
        // A blank outcome name falls back to "YES", and 10_000 shows as 0.01.
        assertEquals("YES 0.01", Discussion.holdLabel(PmHold(0, 10_000), listOf(" "), "{o} {n}", "—"))
        assertEquals("—", Discussion.holdLabel(null, emptyList(), "{o}", "—"))
        assertEquals(2, Discussion.afterReply(post, post.copy(id = 2, parentId = 1, status = 1)).replies)
        // A name with no letters gives "?".
        assertEquals("?", Discussion.initials("__"))
        assertNull(DiscussionTime.ms("yesterday"))
        assertTrue(Discussion.readOnly(3))
    }
}
