package net.telnoza.shared

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import net.telnoza.stubs.StandInServer

/** One stand-in server for the whole run, serving plain files from [files]. */
object StandIn {
    val files: File = Files.createTempDirectory("standin").toFile()
    /**
     * Lazy, so one server starts on the first reset and serves every later test.
     */
    val server: StandInServer by lazy { StandInServer(files).start() }

    /** Point [Api] at the stand-in with nothing held, and reset the process-wide state. */
    fun reset(): StandInServer {
        Api.base = server.url
        // The session is dropped so no sign-in leaks between tests.
        Api.detach()
        Health.reset()
        SessionGone.resetForTest()
        Accounts.store = MemVault()
        return server
    }

    /** A local port nothing listens on. */
    fun closedUrl(): String = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
}

/** A [CookieVault] held in memory. */
class MemVault : CookieVault {
    var value: String? = null
    override fun load() = value
    /**
     * Saving always reports success.
     */
    override fun save(value: String) = true.also { this.value = value }
    override fun clear() { value = null }
}
