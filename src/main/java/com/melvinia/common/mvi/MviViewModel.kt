package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import com.melvinia.common.lifecycle.Event
import java.io.Serializable

/**
 * What a view talks to: it hands actions to the [reducer] and gives the reducer's states and
 * one-off events as LiveData, delivered on the main thread.
 */
open class MviViewModel<A, S, E>(private val reducer: MviReducer<A, S, E>) {

    val states: LiveData<S> get() = reducer.stateLiveData

    val events: LiveData<Event<E>> get() = reducer.eventLiveData

    /**
     * The reducer, to be added to the lifecycle the view is bound to.
     */
    val lifecycleObserver: LifecycleObserver get() = reducer

    fun interpret(action: A) {
        reducer.reduce(action, reducer.lastViewState)
    }

    /**
     * Saves the last state under the reducer's name, when it is Parcelable or Serializable.
     */
    fun saveViewState(bundle: Bundle) {
        when (val state = reducer.lastViewState) {
            is Parcelable -> bundle.putParcelable(stateKey, state)
            is Serializable -> bundle.putSerializable(stateKey, state)
        }
    }

    /**
     * Puts back the state [saveViewState] saved in [bundle], if there is one.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun restoreViewState(bundle: Bundle) {
        val saved = bundle.get(stateKey) ?: return
        reducer.restoreState(saved as S)
    }

    private val stateKey: String get() = "mvi_state_" + reducer.reducerName
}
