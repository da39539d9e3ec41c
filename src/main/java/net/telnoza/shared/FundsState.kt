/*
 * Enumerates seven fixed funds states, from CONFIRMING through BLOCKED, in declaration order.
 */
package net.telnoza.shared

enum class FundsState { CONFIRMING, CREDITED, IN_REVIEW, SECOND_REVIEW, SENT, REJECTED, BLOCKED }
