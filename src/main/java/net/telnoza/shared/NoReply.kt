/*
 * Normalizes I/O failures into NoReply so callers can tell when a request's outcome is unknown,
 * and orderUnsure flags such errors.
 */
package net.telnoza.shared

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

class NoReply(cause: IOException) : IOException(cause.message, cause) {
    companion object {
        /**
         * SocketTimeoutException must be checked before InterruptedIOException, its superclass, or
         * timeouts would pass through unwrapped.
         */
        fun wrap(e: IOException): IOException = when (e) {
            is NoReply -> e
            is SocketTimeoutException -> NoReply(e)
            is InterruptedIOException -> e
            else -> NoReply(e)
        }

        fun unwrap(t: Throwable): Throwable = if (t is NoReply) t.cause ?: t else t
    }
}

fun Throwable.orderUnsure(): Boolean = when (this) {
    is CancellationException -> false
    is NoReply -> true
    is ApiError -> code == null && status in 500..599
    else -> false
}
