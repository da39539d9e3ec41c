/*
 * Enumerates seven sort keys, in declaration order.
 */
package net.telnoza.shared

enum class PlazaSort { RETURN, PNL, WIN_RATE, DRAWDOWN, SHARPE, FOLLOWERS, SETTLED }
