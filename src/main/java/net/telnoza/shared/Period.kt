package net.telnoza.shared

/** The P&L picker's options — days back from today, null = all time. */
enum class Period(val days: Int?) { Today(0), D7(7), D30(30), D90(90), All(null) }
