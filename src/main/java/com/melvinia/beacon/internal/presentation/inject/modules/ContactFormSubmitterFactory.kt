package com.melvinia.beacon.internal.presentation.inject.modules

import app.contact.ContactFormSubmitter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContactFormSubmitterFactory : Function2<Scope, ParametersHolder, ContactFormSubmitter> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ContactFormSubmitter {
        // attachmentUploaderUseCase and attachmentUploader are looked up separately by their
        // declared types; both must be registered for construction to succeed.
        return ContactFormSubmitter(
            beaconDatastore = scope.get(),
            createMessageUseCase = scope.get(),
            attachmentUploaderUseCase = scope.get(),
            attachmentUploader = scope.get()
        )
    }
}
