/*
 * Combines the cache and sync repositories into one ChatCompositeRepository, resolving both
 * through the scope, so building it needs definitions for ChatCacheRepository and
 * ChatSyncRepository to be registered there.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatCacheRepository
import chat.sync2.ChatCompositeRepository
import chat.sync2.ChatSyncRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatCompositeRepository from the cache and sync repositories.
 */
internal object ChatCompositeRepositoryFactory : Function2<Scope, ParametersHolder, ChatCompositeRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatCompositeRepository {
        // Caller parameters are ignored, and a new composite is created on each call.
        return ChatCompositeRepository(
            cacheRepository = scope.get<ChatCacheRepository>(),
            syncRepository = scope.get<ChatSyncRepository>(),
        )
    }
}
