package net.telnoza.shared

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Live connection health. [down] is true while [failures] is nonzero.
 */
object Health {
  /** How many consecutive transport failures were recorded; [down] iff > 0. */
  @Volatile var failures = 0
    private set
  val down: Boolean get() = failures > 0

  /** Bumps on every down→healthy edge; listeners are told the new value. */
  @Volatile var generation = 0
    private set

  /**
   * The copy-on-write list lets ok() iterate a snapshot while others subscribe or unsubscribe.
   */
  private val listeners = CopyOnWriteArrayList<Listener>()
  fun interface Listener { fun onGeneration(generation: Int) }

  /**
   * Subscribe to recoveries; returns the unsubscriber.
   */
  fun listen(l: Listener): () -> Unit {
    listeners.add(l)
    return { listeners.remove(l) }
  }

  fun delayMs(normalMs: Long): Long = Backoff.delayMs(failures, normalMs)

  /** True while the most recent recorded failure was a Pins.isRejection. */
  @Volatile var intercepted = false
    private set

  /** Marks the connection as healthy and notifies listeners on recovery. */
  @Synchronized fun ok() {
    intercepted = false
    // When already healthy there is no generation bump and no notification; only the down→healthy
    // edge counts.
    if (failures == 0) return
    failures = 0
    generation++
    val g = generation
    // runCatching keeps one throwing listener from skipping the rest. Listeners run under this
    // object's lock.
    listeners.forEach { runCatching { it.onGeneration(g) } }
  }

  /** Counts one transport failure, capped at 1000. */
  fun fail() {
    // The cap keeps the count bounded during a long outage.
    if (failures < 1000) failures++
  }

  /**
   * Route one caught failure. Cancellations and interruptions (other than
   * socket timeouts) are ignored; a server reply that carries a machine code
   * or a 4xx status proves the connection, anything else counts as a failure.
   */
  fun record(t: Throwable) {
    if (t is CancellationException) return
    if (t is InterruptedException) return
    // SocketTimeoutException extends InterruptedIOException, so timeouts are still counted.
    if (t is InterruptedIOException && t !is SocketTimeoutException) return
    // Set before classifying; the ok() paths below clear it again.
    intercepted = Pins.isRejection(t)
    val e = t as? ApiError
    if (e?.code != null) return ok() // a machine code = the server spoke = alive
    if (e != null && e.status in 400..499) return ok()
    fail()
  }

  internal fun reset() {
    failures = 0
    generation = 0
    listeners.clear()
  }
}

/**
 * True when the failure points at the connection: any IOException, or an
 * [ApiError] without a machine code whose status is not a 4xx.
 */
fun Throwable.looksOffline(): Boolean = when (this) {
  is IOException -> true
  is ApiError -> code == null && status !in 400..499
  else -> false
}
