package net.telnoza.shared

/**
 * 工單相關的小型呈現文字。
 */
object TicketText {

    /**
     * 工單送出後的文案：[no] 空白時回 [fallback]，否則把 [template] 中的 `{no}` 換成編號。
     */
    fun sent(template: String, fallback: String, no: String): String {
        // Whitespace-only numbers also use fallback; otherwise no goes in untrimmed.
        if (no.isBlank()) return fallback
        return template.replace("{no}", no)
    }
}
