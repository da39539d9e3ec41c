/*
 * Carries one FeedPage entry: a kind, an amount, a timestamp string and a read flag, plus text
 * fields that default to empty.
 */
package net.telnoza.shared

data class FeedItem(
  val kind: String,
  val amountMicro: Long,
  val createdAt: String,
  val read: Boolean,
  val device: String = "",
  val ip: String = "",
  val chain: String = "",
  val title: String = "",
  val result: String = "",
  val name: String = "",
  val price: String = "",
  val target: String = "",
  val no: String = "",
  val subject: String = ""
)
