/*
 * Records one settled position as an activity event whose category is always SETTLE, whatever its
 * status or net.
 */
package net.telnoza.shared

data class ActSettle(
    override val at: String, val symbol: String, val sideKind: Int, val durationSeconds: Int,
    val status: Int, val net: Long? = null, val payoutBp: Int = 0, val manual: Boolean = false,
    val stepMinutes: Int? = null,
) : ActEvent { override val cat get() = ActCat.SETTLE }
