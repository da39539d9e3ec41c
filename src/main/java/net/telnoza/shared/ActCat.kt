/*
 * Four categories for activity events; funds events always report MONEY.
 */
package net.telnoza.shared

enum class ActCat { SETTLE, MONEY, ACCOUNT, NOTICE }
