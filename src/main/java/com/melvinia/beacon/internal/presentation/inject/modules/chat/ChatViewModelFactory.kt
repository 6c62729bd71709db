/*
 * Wires the chat screen by building a ChatReducer from a fixed string and twenty-three
 * scope-resolved dependencies, then wrapping it in an MviViewModel typed over ChatAction,
 * ChatViewState and ChatEffect. The reducer receives both the app.chat ChatMessageSender and the
 * sync2 sender aliased ChatSyncMessageSender. It also receives the composite repository, the
 * attachment uploader and the local repository that other factories in this package construct, so
 * resolving this view model pulls in their whole dependency graph.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.presentation.ui.chat.ChatReducer
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviViewModel
import chat.sync.ChatEventRepository
import chat.sync.ChatEventMapper
import chat.sync2.ChatFetchUseCase
import chat.sync2.ChatCompositeRepository
import chat.sync2.ChatMessageSender as ChatSyncMessageSender
import chat.sync2.ChatAttachmentUploader
import chat.sync2.ChatLocalRepository
import chat.sync2.ChatTypingRepository
import chat.sync2.ChatPresenceRepository
import chat.sync2.ChatReadStateRepository
import chat.sync2.ChatEventHandler
import chat.sync2.ChatPreferencesStore
import chat.sync2.ChatSendUseCase
import chat.sync2.SaveLineItemUseCase as ChatUploadUseCase
import app.attachments.AttachmentUploader
import app.attachments.StringResolver
import app.chat.ChatMessageSender
import app.chat.ChatStateViewModel
import chat.ChatAction
import chat.ChatEffect
import chat.ChatViewState
import download.ChatRetryPolicy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the chat screen's MviViewModel.
 */
internal object ChatViewModelFactory : Function2<Scope, ParametersHolder, MviViewModel<ChatAction, ChatViewState, ChatEffect>> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MviViewModel<ChatAction, ChatViewState, ChatEffect> {
        // The arguments are positional, so their order must track ChatReducer's constructor
        // parameters exactly; reordering either list without the other breaks the wiring, and the
        // string literal is the same for every reducer built here.
        val reducer = ChatReducer(
            scope.get<MviCoroutineConfig>(),
            "CHAT_SCREEN",
            scope.get<ChatStateViewModel>(),
            scope.get<BeaconDatastore>(),
            scope.get<ChatMessageSender>(),
            scope.get<ChatEventRepository>(),
            scope.get<ChatEventMapper>(),
            scope.get<ChatEventSynchronizerService>(),
            scope.get<ChatFetchUseCase>(),
            scope.get<ChatCompositeRepository>(),
            scope.get<ChatSyncMessageSender>(),
            scope.get<ChatAttachmentUploader>(),
            scope.get<ChatLocalRepository>(),
            scope.get<ChatTypingRepository>(),
            scope.get<ChatPresenceRepository>(),
            scope.get<ChatReadStateRepository>(),
            scope.get<ChatEventHandler>(),
            scope.get<ChatErrorHandler>(),
            scope.get<AttachmentUploader>(),
            scope.get<ChatRetryPolicy>(),
            scope.get<ChatPreferencesStore>(),
            scope.get<ChatSendUseCase>(),
            scope.get<ChatUploadUseCase>(),
            scope.get<StringResolver>(),
        )

        // The view model holds only the reducer, so every dependency reaches it through that one
        // object, and each invoke builds a fresh reducer and view model.
        return MviViewModel(reducer)
    }
}
