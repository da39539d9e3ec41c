package net.telnoza.shared

/**
 * Which login methods are currently enabled.
 */
data class AuthMethods(
    val password: Boolean,
    val google: Boolean,
    val wallet: Boolean,
    val magicLink: Boolean,
    val desktopLoopback: Boolean = false,
    /** "Sign in with Apple". */
    val apple: Boolean = false,
) {
    companion object {
        /** Conservative default: no optional methods. */
        val onlyPassword = AuthMethods(password = true, google = false, wallet = false, magicLink = false, desktopLoopback = false, apple = false)
    }
}
