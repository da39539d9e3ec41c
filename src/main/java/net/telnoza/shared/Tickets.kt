package net.telnoza.shared

/**
 * 工單送出後的文案，見 [TicketText.sent]。
 */
fun ticketSentText(template: String, fallback: String, no: String): String =
    TicketText.sent(template, fallback, no)
