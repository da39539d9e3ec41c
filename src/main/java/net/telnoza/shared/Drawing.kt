package net.telnoza.shared

/** 一條繪圖物件。 */
data class Drawing(
    val id: String,
    val kind: DrawKind,
    val pts: List<Anchor>,
    val color: Long,
    val width: Int,
    val dash: Int,
    val text: String = "",
)
