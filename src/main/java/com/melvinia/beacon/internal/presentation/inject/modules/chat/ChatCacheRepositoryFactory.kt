/*
 * Constructs a ChatCacheRepository from five scope-resolved dependencies: the BeaconDatastore, the
 * shared ChatStateViewModel, the chat repository, the event mapper and the network API service.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.BeaconDatastore
import chat.sync.ChatRepository
import chat.sync.ChatEventMapper
import app.chat.ChatStateViewModel
import chat.sync2.ChatCacheRepository
import network.BeaconApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatCacheRepository.
 */
internal object ChatCacheRepositoryFactory : Function2<Scope, ParametersHolder, ChatCacheRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatCacheRepository {
        // The arguments are named, so their order here need not follow the constructor, and
        // parameters passed by the caller are never consulted.
        return ChatCacheRepository(
            datastore = scope.get<BeaconDatastore>(),
            chatStateViewModel = scope.get<ChatStateViewModel>(),
            chatRepository = scope.get<ChatRepository>(),
            chatEventMapper = scope.get<ChatEventMapper>(),
            api = scope.get<BeaconApiService>(),
        )
    }
}
