package net.telnoza.shared

/**
 * Selection of the user-facing text shown while the server reports scheduled maintenance,
 * and parsing of the raw status JSON.
 */
object MaintenanceText {
    data class Status(val maintenance: Boolean, val until: String)

    fun pick(
        status: Status?,
        withTime: String,
        noTime: String,
        fmt: (String) -> String,
    ): String? {
        if (status == null || !status.maintenance) return null
        val t = status.until.takeIf { it.isNotBlank() }?.let(fmt)
        return if (t != null) withTime.replace("{time}", t) else noTime
    }

    fun parse(json: String?): Status? {
        if (json.isNullOrBlank()) return null
        // This is a regex scan, not a JSON parse: the first "maintenance" key with a literal true
        // or false wins, and none gives null.
        val m = Regex("\"maintenance\"\\s*:\\s*(true|false)").find(json) ?: return null
        val on = m.groupValues[1] == "true"
        // A missing until becomes "", which pick shows as noTime.
        val u = Regex("\"until\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1) ?: ""
        return Status(on, u)
    }
}
