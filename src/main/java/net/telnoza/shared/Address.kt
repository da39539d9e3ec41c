package net.telnoza.shared

/** A saved payout address. */
data class Address(
    val id: Long, val chain: String, val address: String, val label: String,
    val usableAt: String, val usable: Boolean, val feeBp: Int? = null,
)
