@file:JvmName("NoReplyKt")

package net.telnoza.shared

import java.util.concurrent.CancellationException

fun Throwable.orderUnsure(): Boolean = when (this) {
    is CancellationException -> false
    is NoReply -> true
    is ApiError -> code == null && status in 500..599
    else -> false
}
