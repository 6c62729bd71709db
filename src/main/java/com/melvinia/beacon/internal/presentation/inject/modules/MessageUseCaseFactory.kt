package com.melvinia.beacon.internal.presentation.inject.modules

import app.conversation.MessageUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageUseCaseFactory : Function2<Scope, ParametersHolder, MessageUseCase> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MessageUseCase {
        // Five lookups run before construction; a missing definition for any of them, such as
        // pushRegistrar, makes Koin throw instead of building.
        return MessageUseCase(
            beaconApiService = scope.get(),
            pushRegistrar = scope.get(),
            datastore = scope.get(),
            conversationRepository = scope.get(),
            identifyCustomerUseCase = scope.get(),
        )
    }
}
