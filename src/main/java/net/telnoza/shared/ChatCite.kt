package net.telnoza.shared

/** A KB citation chip rendered under an assistant reply — kbId + human title. */
data class ChatCite(val kbId: String, val title: String)
