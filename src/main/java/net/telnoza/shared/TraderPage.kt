package net.telnoza.shared

/** Performance windows, in days, offered on the trader surfaces. */
val TRADER_PERIODS = listOf(7, 30, 90, 180, 365)
