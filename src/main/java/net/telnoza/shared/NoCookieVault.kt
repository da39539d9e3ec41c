/*
 * Cookie vault that stores nothing: load yields null, save reports false.
 */
package net.telnoza.shared

object NoCookieVault : CookieVault {
    override fun load(): String? = null
    override fun save(value: String): Boolean = false
    override fun clear() {}
}
