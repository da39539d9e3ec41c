package net.telnoza.shared

/** One section of the in-app legal text: a heading and its body. */
data class LegalSection(val heading: String, val body: String)
