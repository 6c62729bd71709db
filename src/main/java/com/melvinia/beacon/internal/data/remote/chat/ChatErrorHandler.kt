package com.melvinia.beacon.internal.data.remote.chat

import kotlinx.coroutines.CancellationException
import timber.log.Timber

/**
 * Decides what a failed chat call means. Cancellation is always passed on, so a cancelled
 * coroutine stops instead of carrying on as if the call had failed.
 */
class ChatErrorHandler {

    /**
     * A lost connection is recoverable: the chat is created on the next try, and the messages
     * written meanwhile wait for it. Anything else (the server refused the chat, or an unexpected
     * error) is unrecoverable and goes to [onUnrecoverable].
     */
    fun handleChatCreationError(t: Throwable, onUnrecoverable: (Throwable) -> Unit) {
        if (t is CancellationException) throw t
        if (t is ChatApiThrowable && t.isNetworkError) {
            Timber.w(t, "Chat not created, no connection: it will be tried again")
        } else {
            onUnrecoverable(t)
        }
    }

    /**
     * For a message or attachment that could not be sent: the event stays FAILED in the store. A
     * chat that the server no longer has, or that has ended, is logged as such (the chat's state
     * comes from ChatApiClient.getChat, which reports the end); other errors are ignored here.
     */
    fun handleChatMissingOrIgnore(t: Throwable) {
        if (t is CancellationException) throw t
        when {
            t is ChatApiThrowable && (t.isChatMissing || t.isChatEnded) ->
                Timber.w(t, "Chat event not sent: the chat is missing or has ended")
            else -> Timber.d(t, "Chat event not sent, ignored")
        }
    }
}
