package com.melvinia.common.coroutines

import com.melvinia.common.lifecycle.Event
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A flow of one-off values. The latest one is replayed to a new collector, wrapped in an [Event]
 * so that it is handled once however many collectors see it.
 */
class EventFlow<T> {

    private val events = MutableSharedFlow<Event<T>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun setValue(value: T) {
        events.tryEmit(Event(value))
    }

    fun getEvent(): Flow<Event<T>> = events
}
