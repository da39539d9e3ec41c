package net.telnoza.shared

/**
 * One winners-ticker entry. [kind] is [Wins.KIND_BINARY] or [Wins.KIND_PM]; a binary win carries
 * play, side and return (bp), a market win its title and outcome label. [profit] is in micro-units.
 */
data class Win(
    val kind: String,
    val user: String,
    val play: Int = 0,
    val side: Int = 0,
    val returnBp: Int = 0,
    val profit: Long = 0,
    val title: String = "",
    val outcomeLabel: String = "",
)
