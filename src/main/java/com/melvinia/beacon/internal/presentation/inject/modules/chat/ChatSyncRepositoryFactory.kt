/*
 * Assembles a ChatSyncRepository from nine scope-resolved collaborators: the BeaconDatastore, the
 * ChatStateViewModel, the chat and event repositories, the realtime ChatEventSynchronizerService,
 * the event mapper, the assigned-agent updater, the error handler and the API service.
 * ChatCompositeRepositoryFactory requests this type, so failing to resolve any of the nine here
 * also fails when the composite is built.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import chat.sync.ChatEventMapper
import app.chat.ChatStateViewModel
import chat.sync2.ChatSyncRepository
import chat.sync2.AssignedAgentUpdater
import network.BeaconApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatSyncRepository.
 */
internal object ChatSyncRepositoryFactory : Function2<Scope, ParametersHolder, ChatSyncRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatSyncRepository {
        // Every argument is named, and the parameters holder is ignored; a fresh repository is
        // constructed on each call.
        return ChatSyncRepository(
            datastore = scope.get<BeaconDatastore>(),
            chatStateViewModel = scope.get<ChatStateViewModel>(),
            chatRepository = scope.get<ChatRepository>(),
            chatEventRepo = scope.get<ChatEventRepository>(),
            syncService = scope.get<ChatEventSynchronizerService>(),
            chatEventMapper = scope.get<ChatEventMapper>(),
            assignedAgentUpdater = scope.get<AssignedAgentUpdater>(),
            errorHandler = scope.get<ChatErrorHandler>(),
            api = scope.get<BeaconApiService>(),
        )
    }
}
