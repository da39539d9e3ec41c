/*
 * An immutable value holding two Long fields, t and p, with data-class equality.
 */
package net.telnoza.shared

data class Anchor(val t: Long, val p: Long)
