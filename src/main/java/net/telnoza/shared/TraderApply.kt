package net.telnoza.shared

/**
 * Where the venue's vetting stands for the signed-in wallet, shaped for display.
 */
data class TraderApply(
    /** Drives the copy. */
    val state: Int,
    val nickname: String,
    /** The venue's note, shown verbatim. Empty when there is none. */
    val note: String,
    /** Passed through as-is; may be "". */
    val nextStep: String,
)
