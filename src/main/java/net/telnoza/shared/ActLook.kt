/*
 * Icon, tone and sign for one row; sign is 1, -1, or 0 for no sign.
 */
package net.telnoza.shared

data class ActLook(val icon: ActIcon, val tone: ActTone, val sign: Int = 0)
