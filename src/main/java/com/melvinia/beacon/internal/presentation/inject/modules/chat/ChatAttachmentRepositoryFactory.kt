/*
 * Builds a ChatAttachmentRepository by resolving each of its three collaborators (event
 * repository, time source and event mapper) from the Koin scope; as a stateless object it can
 * serve as a definition invoked any number of times.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync.ChatEventRepository
import chat.sync.ChatTimeSource
import chat.sync.ChatEventMapper
import chat.sync2.ChatAttachmentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for creating the ChatAttachmentRepository.
 */
internal object ChatAttachmentRepositoryFactory : Function2<Scope, ParametersHolder, ChatAttachmentRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatAttachmentRepository {
        // The parameters holder is ignored, and scope.get throws if any of the three types has no
        // definition in the scope.
        return ChatAttachmentRepository(
            chatEventRepo = scope.get<ChatEventRepository>(),
            timeSource = scope.get<ChatTimeSource>(),
            chatEventMapper = scope.get<ChatEventMapper>(),
        )
    }
}
