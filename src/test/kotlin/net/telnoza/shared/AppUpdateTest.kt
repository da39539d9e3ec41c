/*
 * Runs the desktop update path against files published under dl/ on the test server. The manifest
 * names one relative Linux asset and one absolute Windows asset, both carrying the installer
 * bytes' SHA-256. fetch parses it, download checks the digest, and writePending and readPending
 * record the result. clean then removes the other installers.
 */
package net.telnoza.shared

import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AppUpdateTest {
    private val server = StandIn.reset()
    private val dir: File = Files.createTempDirectory("update").toFile()
    private val bytes = "telnoza installer 2.1.0".encodeToByteArray()
    /**
     * Lowercase hex digest of the installer bytes, the form the manifest carries.
     */
    private val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @BeforeTest fun publish() {
        File(StandIn.files, "dl").mkdirs()
        File(StandIn.files, "dl/telnoza-2.1.0.AppImage").writeBytes(bytes)
        File(StandIn.files, "dl/latest.json").writeText(
            """{"version":"2.1.0","commit":"9f1c2e","desktop":{
              "linux-x64":{"url":"telnoza-2.1.0.AppImage","sha256":"$sha"},
              "windows":{"url":"https://mirror.example/telnoza.exe","sha256":"$sha"}}}""",
        )
    }

    @Test fun `J4 fetch, pick, download, record and clean the pending update`() {
        val m = AppUpdate.fetch("${server.url}/dl/latest.json")!!
        // Version 2.0.9 sorts before 2.1.0.
        assertTrue(AppUpdate.newer("2.0.9", m.version))
        // desktopKey maps the OS and arch names to the manifest key the asset is stored under.
        val asset = m.desktop.getValue(AppUpdate.desktopKey("Linux", "amd64")!!)
        val dest = File(dir, "telnoza-2.1.0.AppImage")
        assertTrue(AppUpdate.download(asset, dest))

        AppUpdate.writePending(dir, m.version, dest, asset.sha256)
        val pending = AppUpdate.readPending(dir)!!
        assertEquals("2.1.0", pending.version)
        assertTrue(pending.valid())
        File(dir, "telnoza-2.0.9.AppImage").writeText("old")
        // Only the pending installer and pending.txt survive; the older installer is deleted.
        AppUpdate.clean(dir, pending.file)
        assertEquals(setOf("telnoza-2.1.0.AppImage", "pending.txt"), dir.list()!!.toSet())
    }

    @Test fun `a wrong digest, a foreign origin and a missing manifest all fail`() {
        val m = AppUpdate.fetch("${server.url}/dl/latest.json")!!
        // The Windows entry points to another origin, so fetch leaves it out of the parsed
        // manifest.
        assertNull(m.desktop["windows"])
        val dest = File(dir, "x.AppImage")
        // A digest that does not match the served bytes makes download return false and leaves no
        // file behind.
        assertFalse(AppUpdate.download(UpdateAsset(m.desktop.getValue("linux-x64").url, "0".repeat(64)), dest))
        assertTrue(dir.list()!!.isEmpty())
        // A manifest that is not there yields null.
        assertNull(AppUpdate.fetch("${server.url}/dl/missing.json"))
    }
}
