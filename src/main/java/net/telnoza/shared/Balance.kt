/*
 * Wraps a single Long balance as a value with data-class equality.
 */
package net.telnoza.shared

data class Balance(val balance: Long)
