@file:JvmName("SupportBackendKt")

package net.telnoza.shared

// The reply fingerprint: ticket id, body hash and length, and the attached file ids.
fun chatReplySig(ticketId: String, body: String, fileIds: List<String>): String =
    "chat:$ticketId:${body.hashCode()}:${body.length}:${fileIds.joinToString(",")}"
