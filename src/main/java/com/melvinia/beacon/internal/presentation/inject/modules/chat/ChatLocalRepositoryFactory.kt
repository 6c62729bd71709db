/*
 * Creates a ChatLocalRepository wired to the chat datastore, the local ChatDatabase and an
 * AttachmentUploader, all taken from the Koin scope passed to invoke.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import chat.sync.ChatDatastore
import app.attachments.AttachmentUploader
import chat.sync2.ChatLocalRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatLocalRepository.
 */
internal object ChatLocalRepositoryFactory : Function2<Scope, ParametersHolder, ChatLocalRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatLocalRepository {
        // Caller-supplied parameters are unused, and resolution throws a Koin exception if any of
        // the three types has no definition.
        return ChatLocalRepository(
            datastore = scope.get<ChatDatastore>(),
            chatDatabase = scope.get<ChatDatabase>(),
            attachmentUploader = scope.get<AttachmentUploader>(),
        )
    }
}
