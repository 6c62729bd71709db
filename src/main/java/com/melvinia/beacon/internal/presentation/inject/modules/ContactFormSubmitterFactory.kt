package com.melvinia.beacon.internal.presentation.inject.modules

import app.contact.ContactFormSubmitter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContactFormSubmitterFactory : Function2<Scope, ParametersHolder, ContactFormSubmitter> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ContactFormSubmitter {
        // attachmentUploader and attachmentHelper are looked up separately by their
        // declared types; both must be registered for construction to succeed.
        return ContactFormSubmitter(
            datastore = scope.get(),
            createConversation = scope.get(),
            attachmentUploader = scope.get(),
            attachmentHelper = scope.get()
        )
    }
}
