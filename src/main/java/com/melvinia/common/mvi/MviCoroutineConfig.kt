package com.melvinia.common.mvi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers MVI reducers run on: [main] for the reducer's own work and its states (the
 * Android main thread by default), [io] for blocking work a reducer moves off it.
 */
class MviCoroutineConfig(
    val main: CoroutineDispatcher = Dispatchers.Main.immediate,
    val io: CoroutineDispatcher = Dispatchers.IO
)
