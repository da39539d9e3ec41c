/*
 * Glyphs chosen by ActLooks for each event; unrecognised notice kinds fall back to BELL.
 */
package net.telnoza.shared

enum class ActIcon { CHECK, CROSS, SWAP, IN, OUT, BELL, SHIELD, DOC, CHAT }
