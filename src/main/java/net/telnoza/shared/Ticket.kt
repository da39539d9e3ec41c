package net.telnoza.shared

/** A support ticket. */
data class Ticket(
    val id: String, val no: String, val subject: String,
    val status: Int, val updatedAt: String,
    val channel: String = "ticket",
    val origin: String = "",
    val state: String = "",
    val category: String = "",
    val ratedScore: Int = 0,
)
