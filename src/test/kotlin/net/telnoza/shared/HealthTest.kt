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
        assertEquals(4_000, Health.delayMs(2_000))

        Maintenance.refresh()
        assertEquals(
            "Back at 12/10 16:00",
            MaintenanceText.pick(Maintenance.status, "Back at {time}", "Back soon") { Maintenance.localTime(it, ZoneOffset.UTC)!! },
        )
        var heard = 0
        Health.listen { heard = it }
        Api.base = server.url
        assertEquals(Api.Renew.OK, Api.adopt(server.signIn(1)))
        assertFalse(Health.down)
        assertEquals(1, heard)
    }
}
