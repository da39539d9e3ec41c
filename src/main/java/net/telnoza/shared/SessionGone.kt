package net.telnoza.shared

/**
 * The signed-out route's process-scoped trigger state. Platform-free, so the common-src tests
 * exercise the trigger/exemption logic directly.
 */
object SessionGone {
    /** Bumped on every genuine session-gone signal. */
    var seq: Int = 0
        private set

    private val listeners = mutableListOf<() -> Unit>()
    private val restoredListeners = mutableListOf<() -> Unit>()

    /**
     * Whether a request to this path is authenticated, so that a 401 on it can denote a lost
     * session. Public and auth paths are excluded; the query string is ignored.
     */
    fun needsAuth(path: String): Boolean {
        val p = path.substringBefore('?')
        return !p.startsWith("/v1/public/") && !p.startsWith("/v1/auth/")
    }

    /**
     * Whether the failure `e` denotes a lost session for a request to `path`: a 401 on an
     * authenticated path, unless the error code is a device-signature one.
     */
    fun isGone(path: String, e: Throwable?): Boolean {
        val api = e as? ApiError ?: return false
        if (api.status != 401) return false
        if (!needsAuth(path)) return false
        // A null code counts as a lost session.
        return if (api.code?.startsWith("DEVICE_SIG_") == true) {
            // A device-signature failure is not treated as a lost session.
            false
        } else true
    }

    /**
     * The returned lambda removes one occurrence of f; registering the same f twice means two
     * calls per signal.
     */
    fun onGone(f: () -> Unit): () -> Unit { listeners += f; return { listeners -= f } }

    fun onRestored(f: () -> Unit): () -> Unit { restoredListeners += f; return { restoredListeners -= f } }

    fun restored() {
        // Copy for the same reason as in record: listeners may unsubscribe while being notified.
        for (listener in restoredListeners.toList()) {
            // A listener that throws must not starve the others.
            try { listener() } catch (_: Throwable) { }
        }
    }

    /** Test-only: clears the listeners and the counter. */
    fun resetForTest() {
        listeners.clear()
        restoredListeners.clear()
        seq = 0
    }

    /**
     * The whole trigger. Signs out only when we believed ourselves signed in (`wasSignedIn`)
     * and the failure is genuine (`isGone`). On a match: bump [seq] and notify the registered
     * listeners. Returns whether it signed out.
     */
    fun record(path: String, e: Throwable?, wasSignedIn: Boolean): Boolean {
        // Both gates come first, so seq moves only on a real sign-out; a 401 while signed out
        // leaves it unchanged.
        if (!wasSignedIn || !isGone(path, e)) return false
        seq++
        for (listener in listeners.toList()) {
            try { listener() } catch (_: Throwable) { }
        }
        return true
    }
}
