package net.telnoza.shared

/**
 * Platform-free helpers for the Settings trusted-devices card — brand-neutral fact handling only;
 * each app composes its own voice.
 */
object SessionText {
    /** Coarse relative-time buckets; platforms format each into their own phrasing per locale. */
    sealed interface Ago {
        data object JustNow : Ago
        data class Minutes(val n: Int) : Ago
        data class Hours(val n: Int) : Ago
        data class Days(val n: Int) : Ago
    }

    /**
     * Bucket an elapsed-minutes figure. <5 → "just now"; under 1h → minutes; under 48h → hours;
     * otherwise days. Negative inputs clamp to "just now".
     */
    fun ago(minutes: Long): Ago {
        val m = if (minutes < 0) 0L else minutes
        return when {
            m < 5 -> Ago.JustNow
            // m is under 60 here, so toInt cannot overflow.
            m < 60 -> Ago.Minutes(m.toInt())
            // Rounds to the nearest hour: 90 min gives Hours(2), 2879 gives Hours(48); from 2880
            // on, Days starts at 2.
            m < 60 * 48 -> Ago.Hours(Math.round(m / 60.0).toInt())
            else -> Ago.Days(Math.round(m / (60.0 * 24)).toInt())
        }
    }

    /** The blank/unparsed label falls back to [unknownLabel]. */
    fun deviceName(device: String, unknownLabel: String): String =
        if (device.isBlank() || device == "?") unknownLabel else device

    /**
     * Whether the "sign all other devices out" affordance is offered at all: only when there is
     * more than one row AND the current session is known.
     */
    fun canRevokeOthers(rowCount: Int, currentKnown: Boolean): Boolean =
        rowCount > 1 && currentKnown

    /**
     * Parsed device family for the row icon. Same "?" / blank sentinel as [deviceName] → [Kind.UNKNOWN];
     * unmapped labels stay [Kind.UNKNOWN].
     */
    fun deviceKind(device: String): Kind {
        // Lowercased once so every keyword match below is case-insensitive.
        val d = device.lowercase()
        if (d.isBlank() || d == "?") return Kind.UNKNOWN
        val phone = listOf("iphone", "ipad", "android", "ios", "mobile", "phone", "tablet")
        // Phone keywords are tested first, so a label holding both, like "iPad macOS", is PHONE.
        if (phone.any { d.contains(it) }) return Kind.PHONE
        val computer = listOf("macos", "mac os", "windows", "linux", "chromeos", "cros")
        if (computer.any { d.contains(it) }) return Kind.COMPUTER
        return Kind.UNKNOWN
    }

    /** The current session is never offered for revoke. */
    fun canRevoke(row: SessionRow): Boolean = !row.current

    /** Device family derived from [SessionRow.device]. */
    enum class Kind { PHONE, COMPUTER, UNKNOWN }
}
