/*
 * Supplies Koin with a ChatPreferencesStore, which takes no dependencies, so neither scope nor
 * parameters are read.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import chat.sync2.ChatPreferencesStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatPreferencesStoreFactory : Function2<Scope, ParametersHolder, ChatPreferencesStore> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ChatPreferencesStore {
        // Each call to invoke builds a new store.
        return ChatPreferencesStore()
    }
}
