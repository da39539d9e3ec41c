package net.telnoza.shared

/** Storage for the session cookie. */
interface CookieVault {
    /**
     * The result can be null, so callers must handle getting no value back.
     */
    fun load(): String?
    fun save(value: String): Boolean
    fun clear()
}
