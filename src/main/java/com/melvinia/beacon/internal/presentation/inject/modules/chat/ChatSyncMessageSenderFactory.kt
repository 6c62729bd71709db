/*
 * Builds the sync2 ChatMessageSender, imported under the alias ChatSyncMessageSender, which is a
 * different type from app.chat.ChatMessageSender; the chat view model factory asks the scope for
 * both, so each needs its own definition.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import chat.sync.ChatIdGenerator
import chat.sync.ChatDatastore
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import chat.sync2.ChatMessageSender as ChatSyncMessageSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatSyncMessageSender.
 */
internal object ChatSyncMessageSenderFactory : Function2<Scope, ParametersHolder, ChatSyncMessageSender> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatSyncMessageSender {
        // It takes the same four dependencies as ChatAttachmentUploaderFactory, plus the chat
        // datastore, and ignores the parameters.
        return ChatSyncMessageSender(
            chatIdGenerator = scope.get<ChatIdGenerator>(),
            chatDatastore = scope.get<ChatDatastore>(),
            chatEventRepository = scope.get<ChatEventRepository>(),
            chatRepository = scope.get<ChatRepository>(),
            chatErrorHandler = scope.get<ChatErrorHandler>(),
        )
    }
}
