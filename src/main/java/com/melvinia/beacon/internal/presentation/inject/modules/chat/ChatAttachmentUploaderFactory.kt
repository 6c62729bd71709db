/*
 * Supplies a definition that constructs a ChatAttachmentUploader from four dependencies looked up
 * in the given scope: an id generator, the event and chat repositories, and the remote chat error
 * handler.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import chat.sync.ChatIdGenerator
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import chat.sync2.ChatAttachmentUploader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatAttachmentUploader.
 */
internal object ChatAttachmentUploaderFactory : Function2<Scope, ParametersHolder, ChatAttachmentUploader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatAttachmentUploader {
        // Each call builds a new uploader, and nothing from the parameters is used, so the scope's
        // registrations alone decide its wiring.
        return ChatAttachmentUploader(
            chatIdGenerator = scope.get<ChatIdGenerator>(),
            chatEventRepository = scope.get<ChatEventRepository>(),
            chatRepository = scope.get<ChatRepository>(),
            chatErrorHandler = scope.get<ChatErrorHandler>(),
        )
    }
}
