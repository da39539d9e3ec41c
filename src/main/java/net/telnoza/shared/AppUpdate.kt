package net.telnoza.shared

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * In-app updater. A small `latest.json` manifest lists, per platform, the
 * installer URL + SHA-256; assets are only accepted from the manifest's own
 * origin and a download only succeeds when its digest matches.
 */
object AppUpdate {
    const val MANIFEST_URL = "https://downloads.example/dl/latest.json"
    const val MAX_BYTES = 400L * 1024 * 1024

    /** Which `desktop` manifest key this process runs, or null if unsupported. */
    fun desktopKey(osName: String, arch: String): String? = when {
        // Any Mac arch other than aarch64/arm64 is treated as x64.
        osName.startsWith("Mac") ->
            if (arch == "aarch64" || arch == "arm64") "mac-arm64" else "mac-x64"
        osName.startsWith("Windows") -> "windows"
        osName.startsWith("Linux") -> when (arch) {
            "aarch64", "arm64" -> "linux-arm64"
            "x86_64", "amd64" -> "linux-x64"
            else -> null
        }
        else -> null
    }

    /** True when [latest] is strictly newer than [current] (dot-separated ints). */
    fun newer(current: String, latest: String): Boolean {
        val a = parts(current) ?: return false
        val b = parts(latest) ?: return false
        // Missing segments count as 0: "1.2" equals "1.2.0", and "1.10" is newer than "1.9".
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }

    /**
     * A single non-numeric segment rejects the whole version, so "1.2-beta" makes newer return
     * false.
     */
    private fun parts(v: String): List<Int>? =
        v.trim().split('.').map { it.toIntOrNull() ?: return null }.takeIf { it.isNotEmpty() }

    // -------------------------------------------------------- Manifest

    /** Parse a manifest document. Malformed assets are dropped, never fatal. */
    fun parse(text: String, manifestUrl: String = MANIFEST_URL): UpdateManifest? {
        val root = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
            ?: return null
        val version = root.str("version") ?: return null
        val desktop = ((root["desktop"] as? JsonObject) ?: emptyMap()).mapNotNull { (k, v) ->
            asset(manifestUrl, v as? JsonObject)?.let { k to it }
        }.toMap()
        val android = root["android"] as? JsonObject
        val ios = root["ios"] as? JsonObject
        return UpdateManifest(
            version = version,
            commit = root.str("commit").orEmpty(),
            desktop = desktop,
            androidVersionCode = android?.get("versionCode")?.jsonPrimitive?.intOrNull ?: 0,
            android = asset(manifestUrl, android),
            iosBuild = ios?.get("build")?.jsonPrimitive?.intOrNull ?: 0,
            // Keep only an https URL.
            iosUrl = ios?.str("url")?.takeIf { it.startsWith("https://") }.orEmpty(),
        )
    }

    private fun JsonObject.str(k: String): String? =
        (this[k] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }

    private fun asset(manifestUrl: String, e: JsonObject?): UpdateAsset? {
        e ?: return null
        val url = e.str("url") ?: return null
        val sha = e.str("sha256")?.lowercase() ?: return null
        // Lowercasing first lets uppercase hex through; the digest must be exactly 64 hex
        // characters.
        if (!Regex("[0-9a-f]{64}").matches(sha)) return null
        val abs = runCatching { URI(manifestUrl).resolve(url).toString() }.getOrNull()
            ?: return null
        return UpdateAsset(abs, sha).takeIf { sameOrigin(manifestUrl, abs) }
    }

    fun sameOrigin(a: String, b: String): Boolean = runCatching {
        val x = URI(a)
        val y = URI(b)
        // An omitted port is -1, so an explicit default port such as :443 counts as a different
        // origin.
        x.scheme.equals(y.scheme, true) && x.host.equals(y.host, true) && x.port == y.port
    }.getOrDefault(false)

    fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        f.inputStream().use { s ->
            val buf = ByteArray(65536)
            var n = s.read(buf)
            while (n >= 0) {
                md.update(buf, 0, n)
                n = s.read(buf)
            }
        }
        // Produces 64 lowercase hex characters, the same form asset() requires.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    // ---------------------------------------------------------- Fetch + IO

    /** Fetch the manifest. Null on any failure. */
    fun fetch(url: String = MANIFEST_URL): UpdateManifest? {
        return runCatching {
            val c = Pins.open(URL(url)).apply {
                connectTimeout = 10_000
                readTimeout = 20_000
                setRequestProperty("Cache-Control", "no-cache")
                if (Api.userAgent.isNotEmpty()) setRequestProperty("User-Agent", Api.userAgent)
            }
            try {
                // This return leaves fetch directly, but the finally still disconnects.
                if (c.responseCode != 200) return null
                // The whole body is read and then cut to 256 KiB; a longer manifest loses its
                // tail, fails to parse, and fetch yields null.
                val s = c.inputStream.use { it.readBytes().take(256 * 1024).toByteArray() }
                    .decodeToString()
                parse(s, url)
            } finally {
                c.disconnect()
            }
        }.getOrNull()
    }

    /**
     * Download [asset] to [dest]. Reuses an existing verified file; succeeds
     * only when the downloaded bytes match [asset].sha256. The .part file is
     * always discarded.
     */
    fun download(asset: UpdateAsset, dest: File): Boolean {
        // A file already at dest whose digest matches is reused without any network access; a file
        // that cannot be read counts as a mismatch.
        if (dest.isFile && runCatching { sha256(dest) }.getOrNull() == asset.sha256) return true
        dest.parentFile?.mkdirs()
        val part = File(dest.path + ".part")
        return try {
            val c = Pins.open(URL(asset.url)).apply {
                connectTimeout = 15_000
                readTimeout = 60_000
                if (Api.userAgent.isNotEmpty()) setRequestProperty("User-Agent", Api.userAgent)
            }
            val copied = try {
                c.responseCode == 200 && c.inputStream.use { copyLimited(it, part) }
            } finally {
                c.disconnect()
            }
            // Returning here still runs the finally below, so a rejected .part file never
            // survives.
            if (!copied || sha256(part) != asset.sha256) return false
            // File.renameTo may fail when the target exists on some platforms, so the old file is
            // deleted first.
            dest.delete()
            part.renameTo(dest)
        } catch (e: Exception) {
            false
        } finally {
            // After a successful rename the .part file no longer exists, so this delete only
            // clears failed attempts.
            part.delete()
        }
    }

    /** Copy to [part], aborting past [MAX_BYTES]. Returns false when oversized. */
    private fun copyLimited(inp: InputStream, part: File): Boolean {
        var total = 0L
        FileOutputStream(part).use { out ->
            val buf = ByteArray(65536)
            var n = inp.read(buf)
            while (n >= 0) {
                total += n
                // The check comes before the write, so the .part file never grows past MAX_BYTES
                // (400 MiB = 419,430,400 bytes).
                if (total > MAX_BYTES) return false
                out.write(buf, 0, n)
                n = inp.read(buf)
            }
        }
        return true
    }

    /**
     * Record a verified download. A truncated record never lands because the
     * file is written to a temp name first and moved.
     */
    fun writePending(dir: File, version: String, file: File, sha: String) {
        dir.mkdirs()
        val tmp = File(dir, "pending.txt.tmp")
        tmp.writeText("$version\n${file.name}\n$sha\n")
        // Cleared before the rename for the same reason as in download.
        File(dir, "pending.txt").apply { delete() }
        tmp.renameTo(File(dir, "pending.txt"))
    }

    /** The recorded pending update, or null if none/unreadable. */
    fun readPending(dir: File): Pending? = runCatching {
        // A record with fewer than three lines throws here and reads as null.
        val l = File(dir, "pending.txt").readLines()
        val file = l[1].trim()
        // Only a plain name inside dir is accepted; separators and leading dots such as ".." are
        // refused.
        if (file.isEmpty() || file.contains('/') || file.contains('\\') || file.startsWith(".")) {
            return null
        }
        Pending(l[0].trim(), File(dir, file), l[2].trim().lowercase())
    }.getOrNull()

    data class Pending(val version: String, val file: File, val sha256: String) {
        fun valid(): Boolean = file.isFile &&
            runCatching { AppUpdate.sha256(file) }.getOrNull() == sha256
    }

    /** Remove leftover files in [dir] except [keep], the pending record and the update log. */
    fun clean(dir: File, keep: File? = null) {
        // keep is matched by File equality, so it must use the same path form as the directory
        // listing.
        dir.listFiles()?.forEach { f ->
            if (f != keep && f.name != "pending.txt" && f.name != "update.log") f.delete()
        }
    }
}
