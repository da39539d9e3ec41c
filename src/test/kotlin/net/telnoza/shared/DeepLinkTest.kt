package net.telnoza.shared

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class DeepLinkTest {
    @Test fun `J20 deep links, referral codes and demo paths`() {
        // The scheme matches without regard to case.
        assertEquals(Dest.MarketDetail(12), DeepLink.parse("PT://market/12"))
        assertEquals(Dest.Notify, DeepLink.parse("pt://settings/notify"))
        // The code and state are taken from the query.
        assertEquals(Dest.GoogleAuth("4_0AbCdEf-gh", null, "s.1"), DeepLink.parse("pt://auth/google?code=4_0AbCdEf-gh&state=s.1"))
        assertEquals("ab_12", Ref.fromLink("https://telnoza.example/join?x=1&ref=ab_12#top"))
        // A code 29 days old is still current. One 1 ms past 30 days, or one with a savedAt of 0,
        // is dropped.
        assertEquals("ab_12", Ref.current("ab_12", savedAtMs = 1_000, nowMs = 1_000 + 29L * 86_400_000))
        // The /v1/me/ prefix becomes /v1/demo/, and the query is kept.
        assertEquals("/v1/demo/positions?page=2", DemoPaths.of("/v1/me/positions?page=2", demo = true))
    }

    @Test fun `malformed links and stale or bad codes are refused`() {
        // A too-short code is dropped while the error is kept.
        assertEquals(Dest.GoogleAuth(null, "ACCESS_DENIED", null), DeepLink.parse("pt://auth/google?code=short&error=ACCESS_DENIED"))
        for (raw in listOf("https://telnoza.example/markets", "pt://", "pt://trader/x", "pt://auth/github")) assertNull(DeepLink.parse(raw), raw)
        // A one-character code is refused.
        assertNull(Ref.fromLink("https://telnoza.example/join?ref=a"))
        assertNull(Ref.current("ab_12", savedAtMs = 1_000, nowMs = 1_001 + 30L * 86_400_000))
        assertNull(Ref.current("ab_12", savedAtMs = 0, nowMs = 5))
        assertEquals("/v1/markets", DemoPaths.of("/v1/markets", demo = false))
        // In demo mode, a path without a demo mapping throws IllegalStateException, including a
        // name that only starts like a known one.
        assertFailsWith<IllegalStateException> { DemoPaths.of("/v1/markets", demo = true) }
        assertFailsWith<IllegalStateException> { DemoPaths.of("/v1/me/positionsX", demo = true) }
    }
}
