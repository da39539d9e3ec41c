/*
 * Checks the shared reachability state, then how errors are classified for retry, offline display,
 * blocking and sign-out. A refused call marks the service down. The maintenance status stays unset
 * on a refresh while the service is up and is loaded by a refresh after it goes down. Adopting a
 * good sign-in clears the down flag. Health, Maintenance, Api and SessionGone hold process-wide
 * state, so the tests start from StandIn.reset, Maintenance.clear or Health.reset.
 */
package net.telnoza.shared

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.time.ZoneOffset
import javax.net.ssl.SSLHandshakeException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HealthTest {
    @Test fun `J5 a refused call goes down, shows maintenance, and recovers`() {
        val server = StandIn.reset()
        Maintenance.clear()
        File(StandIn.files, "status.json").writeText("""{"maintenance": true, "until": "2026-12-10T16:00:00Z"}""")
        Maintenance.url = "${server.url}/status.json"
        Maintenance.refresh()
        assertNull(Maintenance.status)

        Api.base = StandIn.closedUrl()
        val e = assertFailsWith<IOException> { Api.me() }
        assertTrue(Health.down)
        assertTrue(e.looksOffline())
        // While down, the retry delay doubles: 2_000 becomes 4_000.
        assertEquals(4_000, Health.delayMs(2_000))

        Maintenance.refresh()
        assertEquals(
            "Back at 12/10 16:00",
            MaintenanceText.pick(Maintenance.status, "Back at {time}", "Back soon") { Maintenance.localTime(it, ZoneOffset.UTC)!! },
        )
        var heard = 0
        Health.listen { heard = it }
        Api.base = server.url
        // Adopting a session against the StandIn server clears the down flag and calls the
        // listener with 1.
        assertEquals(Api.Renew.OK, Api.adopt(server.signIn(1)))
        assertFalse(Health.down)
        assertEquals(1, heard)
    }

    @Test fun `errors are classified for retry, offline, block and sign-out`() {
        Health.reset()
        val timeout = NoReply.wrap(SocketTimeoutException("read"))
        assertTrue(timeout.orderUnsure())
        assertTrue(NoReply.unwrap(timeout) is SocketTimeoutException)
        // A 503 with no code leaves it unclear whether an order went through.
        assertTrue(ApiError(503, null, null).orderUnsure())
        assertFalse(ApiError(503, "MAINTENANCE", null).looksOffline())
        assertFalse(ApiError(404, null, null).looksOffline())

        Health.record(ApiError(502, null, null))
        assertTrue(Health.down)
        // A 503 coded MAINTENANCE clears the down flag set by the 502.
        Health.record(ApiError(503, "MAINTENANCE", "back soon"))
        assertFalse(Health.down)
        Health.record(IOException(SSLHandshakeException("pinned")))
        assertTrue(Health.intercepted)
        Health.record(java.util.concurrent.CancellationException())
        assertEquals(1, Health.failures)
        // The backoff is capped at 30_000 by attempt 10, and a base of 0 gives no delay.
        assertEquals(30_000, Backoff.delayMs(10, 2_000))
        assertEquals(0, Backoff.delayMs(3, 0))

        val upstream = ApiError(403, Blocked.UPSTREAM, "blocked", mapOf("account_id" to "A-1"))
        assertEquals("Upstream A-1", Blocked.reason(upstream) { "Upstream $it" })
        assertEquals("Account frozen", Blocked.reason(ApiError(403, "FROZEN", "Account frozen")))
        assertNull(Blocked.reason(ApiError(401, null, "expired")))
        // A 401 does not end the session on a public help path, when coded DEVICE_SIG_STALE, or
        // when recorded with wasSignedIn false.
        assertFalse(SessionGone.isGone("/v1/public/help/search", ApiError(401, null, null)))
        assertFalse(SessionGone.isGone("/v1/me", ApiError(401, "DEVICE_SIG_STALE", null)))
        assertFalse(SessionGone.record("/v1/me", ApiError(401, null, null), wasSignedIn = false))
        assertEquals(ApiError(409, AccountSwitched.CODE, "帳號已切換，此筆未送出").message, AccountSwitched.error().message)
    }
}
