package net.telnoza.shared

/**
 * 「系統節點」工單訊息的種類。[TicketMsg.body] 只是顯示文字，
 * 真正用來判斷種類的是這個 [code]（穩定識別碼）。
 */
enum class TicketSys(val code: String) {
    UserClosed("user_closed"),

    HandoffRequested("handoff_requested"),

    AgentJoined("agent_joined"),

    AgentLeft("agent_left"),

    ChatEnded("chat_ended"),

    ConvertedToTicket("converted_to_ticket"),

    Merged("merged"),

    Rated("rated");

    companion object {
        /**
         * 從訊息解出系統節點種類。有 [TicketMsg.code] 時依 code 比對（找不到回 null）；
         * 沒有 code 的舊資料只在 body 恰為舊版結案字串時當成 [UserClosed]。
         */
        fun of(msg: TicketMsg): TicketSys? {
            // A present code decides alone; an unknown code gives null even when body is the
            // legacy text.
            msg.code?.let { return entries.firstOrNull { t -> t.code == it } }
            // Only messages without a code reach this; the match is exact, with no trimming.
            if (msg.body == LEGACY_USER_CLOSED_BODY) return UserClosed
            return null
        }

        private const val LEGACY_USER_CLOSED_BODY = "用戶結案"
    }
}
