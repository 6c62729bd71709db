package com.melvinia.beacon.internal.presentation.inject.modules

import app.conversation.SendMessageUseCase as MessageUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageUseCaseFactory : Function2<Scope, ParametersHolder, MessageUseCase> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MessageUseCase {
        // Six lookups run before construction; a missing definition for any of them, such as
        // pushSubscriptionDelegate, makes Koin throw instead of building.
        return MessageUseCase(
            apiClient = scope.get(),
            pushSubscriptionDelegate = scope.get(),
            draftsProvider = scope.get(),
            attachmentUploaderUseCase = scope.get(),
            attachmentHelper = scope.get(),
            identifyCustomerUseCase = scope.get(),
        )
    }
}
