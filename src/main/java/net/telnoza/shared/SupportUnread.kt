package net.telnoza.shared

// The unread support count plus the id of the open chat.
data class SupportUnread(val count: Int, val openChatId: String)
