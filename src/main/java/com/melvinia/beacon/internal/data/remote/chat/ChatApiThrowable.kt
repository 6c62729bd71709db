package com.melvinia.beacon.internal.data.remote.chat

/**
 * A chat API call that failed: code is the HTTP status the server answered with, or
 * [NO_RESPONSE] when no answer came (no connection, timeout).
 */
class ChatApiThrowable(
    val code: Int,
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {

    /** The server has no chat for this session (never started, or forgotten). */
    val isChatMissing: Boolean
        get() = code == 404

    /** The chat has ended, so it takes no more messages. */
    val isChatEnded: Boolean
        get() = code == 409

    val isNetworkError: Boolean
        get() = code == NO_RESPONSE

    companion object {
        const val NO_RESPONSE = 0
    }
}
