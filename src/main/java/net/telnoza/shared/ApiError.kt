package net.telnoza.shared

/** Error returned by the API; the message falls back to the HTTP status when there is no detail. */
class ApiError(
    val status: Int,
    val code: String?,
    val detail: String?,
    val details: Map<String, String> = emptyMap(),
    val retryAfterSec: Int? = null,
) : Exception(detail ?: "HTTP $status")
