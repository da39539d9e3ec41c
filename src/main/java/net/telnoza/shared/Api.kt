package net.telnoza.shared

import java.time.Instant

/** Parse an ISO-8601 timestamp into epoch millis, or null if unparseable. */
fun parseIsoMs(s: String): Long? = runCatching { Instant.parse(s).toEpochMilli() }.getOrNull()
