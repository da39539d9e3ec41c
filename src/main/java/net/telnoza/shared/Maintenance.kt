/*
 * While Health.down holds, fetches a status JSON and caches its parse from MaintenanceText for
 * callers reading status. refresh runs at most once per 30 seconds and stops once a parse
 * succeeds, until clear resets both. localTime formats the status time for display.
 */
package net.telnoza.shared

import java.net.URL
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Fetches the server's maintenance status while the backend is reported down. */
object Maintenance {
    @Volatile var url: String = "https://app-status.example/status.json"

    @Volatile private var cached: MaintenanceText.Status? = null
    @Volatile private var lastTryMs = 0L

    val status: MaintenanceText.Status? get() = cached

    fun refresh(nowMs: Long = System.currentTimeMillis()) {
        if (!Health.down) return
        // A failed fetch or parse leaves null here, so calls keep retrying.
        if (cached != null) return
        // A try at 100_000 ms blocks retries until 130_000 ms.
        if (nowMs - lastTryMs < 30_000L) return
        // Stamped before fetching, so a slow or failing request still counts toward the throttle.
        lastTryMs = nowMs
        cached = MaintenanceText.parse(fetch())
    }

    // Forget the cached status and the retry throttle.
    fun clear() { cached = null; lastTryMs = 0L }

    private fun fetch(): String? = try {
        val conn = Pins.open(URL(url)).apply {
            requestMethod = "GET"; connectTimeout = 4000; readTimeout = 4000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-cache")
        }
        try {
            // Non-2xx statuses give null, just as any thrown error does.
            if (conn.responseCode !in 200..299) null
            else conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    } catch (_: Throwable) {
        null
    }

    /** Renders the `until` ISO time (e.g. "2026-07-05T16:00:00Z") as local clock time ("7/5 16:00"). */
    fun localTime(iso: String, zone: ZoneId = ZoneId.systemDefault()): String? = try {
        DateTimeFormatter.ofPattern("M/d HH:mm")
            .withZone(zone)
            .format(Instant.parse(iso))
    } catch (_: Throwable) {
        // Times with an offset such as "+02:00" are parsed as OffsetDateTime instead.
        try {
            DateTimeFormatter.ofPattern("M/d HH:mm")
                .withZone(zone)
                .format(OffsetDateTime.parse(iso).toInstant())
        } catch (_: Throwable) {
            null
        }
    }
}
