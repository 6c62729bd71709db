package com.melvinia.common.mvi

import android.os.Looper
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Lifecycle
import com.melvinia.common.lifecycle.Event
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

/**
 * Turns actions [A] into view states [S] and one-off events [E]. [reduce] reads the previous
 * state and posts states and events; work that suspends runs in [appCoroutineScope]. A reducer
 * is bound to a lifecycle by its view (see [MviView.bindLifecycleOwner]) and hears its start in
 * [onStart].
 */
abstract class MviReducer<A, S, E>(coroutineConfig: MviCoroutineConfig) : LifecycleEventObserver {

    /**
     * Names the reducer in logs and keys its state in a saved Bundle.
     */
    abstract val reducerName: String

    /**
     * The state before anything has been posted.
     */
    abstract val initialState: S

    abstract fun reduce(action: A, previousState: S)

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Timber.e(throwable, "%s: uncaught error in reducer work", reducerName)
    }

    /**
     * Runs on the config's main dispatcher; a failed job is logged and does not cancel the others.
     */
    val appCoroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + coroutineConfig.main + exceptionHandler)

    private val states = MutableLiveData<S>()
    private val events = MutableLiveData<Event<E>>()

    @Volatile
    private var currentState: S? = null

    /**
     * The state last posted, or [initialState] before any. It changes as soon as a state is
     * posted, before observers hear of it.
     */
    val lastViewState: S
        get() = currentState ?: initialState

    val stateLiveData: LiveData<S> get() = states
    val eventLiveData: LiveData<Event<E>> get() = events

    fun postState(state: S) {
        currentState = state
        if (isMainThread()) states.value = state else states.postValue(state)
    }

    fun postEvent(event: E) {
        val wrapped = Event(event)
        if (isMainThread()) events.value = wrapped else events.postValue(wrapped)
    }

    /**
     * Puts back a state saved earlier (see [MviViewModel.restoreViewState]); by default it is
     * posted like any other.
     */
    open fun restoreState(state: S) {
        postState(state)
    }

    /**
     * The bound lifecycle has started.
     */
    open fun onStart(owner: LifecycleOwner) = Unit

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) onStart(source)
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}
