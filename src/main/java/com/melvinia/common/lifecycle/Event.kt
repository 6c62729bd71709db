package com.melvinia.common.lifecycle

import androidx.lifecycle.Observer

/**
 * A one-off value delivered through LiveData: its content is handed out once, so a re-delivered
 * LiveData value (a new observer, a restarted owner) does not repeat it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The content the first time it is asked for; null afterwards.
     */
    @Synchronized
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * The content whether or not it has been handled.
     */
    fun peekContent(): T = content
}

/**
 * Observes LiveData of [Event]s and calls [onEvent] only with content not yet handled.
 */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let(onEvent)
    }
}
