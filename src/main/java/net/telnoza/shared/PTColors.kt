/*
 * Two parallel color palettes with identical member names, so UI code can pick Dark or Light and
 * read the same keys, each held as a Long literal.
 */
package net.telnoza.shared

object PTColors {
    /**
     * Any member added here should get a matching one in Light to keep the palettes parallel.
     */
    object Dark {
        const val bg = 0xFF0A0C10L
        const val surface = 0xFF14181EL
        const val surfaceRaised = 0xFF1A1F26L
        const val surfaceAlt = 0xFF1C2129L
        const val border = 0xFF262C35L
        const val hairline = 0xFF1E232BL
        const val borderStrong = 0xFF343C48L
        const val text = 0xFFEDF0F4L
        const val textSecondary = 0xFF99A1AEL
        const val textTertiary = 0xFF8A93A1L
        const val textDisabled = 0xFF6A7280L
        const val yes = 0xFF4FE3A4L
        const val yesHover = 0xFF6CEFB8L
        const val no = 0xFFE8603CL
        const val onYes = 0xFF06100CL
    }

    /**
     * Mirrors Dark member for member, but here surfaceRaised and surfaceAlt share one value, so
     * they look identical in this theme.
     */
    object Light {
        const val bg = 0xFFF7F8FAL
        const val surface = 0xFFFFFFFFL
        const val surfaceRaised = 0xFFF2F4F7L
        const val surfaceAlt = 0xFFF2F4F7L
        const val border = 0xFFE4E7ECL
        const val hairline = 0xFFEDEFF3L
        const val borderStrong = 0xFFCDD3DBL
        const val text = 0xFF0F1419L
        const val textSecondary = 0xFF5B6472L
        const val textTertiary = 0xFF667080L
        const val textDisabled = 0xFF98A1ADL
        const val yes = 0xFF0A7D57L
        const val yesHover = 0xFF066B4BL
        const val no = 0xFFB23C10L
        const val onYes = 0xFFFFFFFFL
    }
}
