package com.melvinia.common.mvi

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.melvinia.common.lifecycle.EventObserver

/**
 * A view driven by an [MviViewModel]: it draws each state in [render] and acts on each one-off
 * event in [reactTo].
 */
interface MviView<A, S, E> {

    val viewModel: MviViewModel<A, S, E>

    fun render(state: S)

    fun reactTo(event: E)

    /**
     * Delivers states and events to this view while [owner] is started, and tells the reducer of
     * the owner's lifecycle.
     */
    fun bindLifecycleOwner(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(viewModel.lifecycleObserver)
        viewModel.states.observe(owner, Observer { render(it) })
        viewModel.events.observe(owner, EventObserver { reactTo(it) })
    }
}
