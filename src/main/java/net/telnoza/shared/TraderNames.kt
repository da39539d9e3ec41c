package net.telnoza.shared

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Trader display names. A trader flagged with `nickname_default` is shown as
 * "<word> <id>"; otherwise the nickname is shown verbatim.
 */
object TraderNames {
    /** Localized word for the generated default — set by the UI before first composition. */
    @Volatile var word: String = "交易者"

    /** The display name for one trader object. */
    fun of(o: JsonObject): String {
        val nick = (o["nickname"] as? JsonPrimitive)?.content.orEmpty()
        // Both JSON true and the string "true" match; a missing or non-primitive flag counts as
        // false.
        val isDefault = (o["nickname_default"] as? JsonPrimitive)?.content == "true"
        val id = (o["trader_id"] as? JsonPrimitive)?.content.orEmpty()
        // Without a trader_id, a flagged trader falls back to the nickname, which may be "".
        return if (isDefault && id.isNotEmpty()) "$word $id" else nick
    }
}
