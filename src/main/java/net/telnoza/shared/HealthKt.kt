@file:JvmName("HealthKt")

package net.telnoza.shared

import java.io.IOException

/**
 * True when the failure points at the connection: any IOException, or an
 * [ApiError] without a machine code whose status is not a 4xx.
 */
fun Throwable.looksOffline(): Boolean = when (this) {
  is IOException -> true
  is ApiError -> code == null && status !in 400..499
  else -> false
}
