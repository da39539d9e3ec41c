/*
 * Sealed base for activity rows, letting ActLooks.of match every subtype exhaustively.
 */
package net.telnoza.shared

sealed interface ActEvent {
    val at: String
    val cat: ActCat
}
