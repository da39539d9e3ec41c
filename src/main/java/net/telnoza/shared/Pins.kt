package net.telnoza.shared

import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/** Opens every connection the library makes, and tells a refused TLS peer from other failures. */
object Pins {
    fun open(url: URL): HttpURLConnection = url.openConnection() as HttpURLConnection

    /** True when the TLS peer was refused somewhere in [t]'s cause chain. */
    fun isRejection(t: Throwable): Boolean =
        generateSequence(t) { it.cause }.take(16)
            .any { it is SSLHandshakeException || it is SSLPeerUnverifiedException }
}
