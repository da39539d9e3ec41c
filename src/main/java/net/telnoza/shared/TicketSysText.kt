package net.telnoza.shared

/**
 * 「系統節點」工單訊息的呈現分派。
 */
object TicketSysText {

    /**
     * 呈現某則訊息。非系統節點或無法解析者回原 body。
     * [TicketSys.AgentJoined] 以 body（空則 [TicketMsg.agentName]）取代 [label] 中的 `{name}`，
     * 兩者皆空時回 [anonJoined]；其餘種類直接回 [label]。
     */
    fun of(m: TicketMsg, label: (TicketSys) -> String, anonJoined: String): String {
        val sys = TicketSys.of(m) ?: return m.body
        if (sys == TicketSys.AgentJoined) {
            // 名稱先取 body，空才取 agentName，最多 32 字
            val name = m.body.trim().ifEmpty { m.agentName.trim() }.take(32)
            // If both are blank, label is never called; otherwise every {name} is replaced, e.g.
            // body " " and agentName "Ann" insert "Ann".
            return if (name.isEmpty()) anonJoined else label(sys).replace("{name}", name)
        }
        return label(sys)
    }
}
