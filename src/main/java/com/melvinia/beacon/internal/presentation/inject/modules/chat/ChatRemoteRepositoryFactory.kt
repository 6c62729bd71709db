/*
 * Produces a ChatRemoteRepository whose only dependency is the ChatApiClient resolved from the
 * scope, and it leaves the parameters holder unused.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import chat.sync2.ChatRemoteRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatRemoteRepository.
 */
internal object ChatRemoteRepositoryFactory : Function2<Scope, ParametersHolder, ChatRemoteRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatRemoteRepository {
        // A new repository is constructed on every invoke.
        return ChatRemoteRepository(
            api = scope.get<ChatApiClient>()
        )
    }
}
