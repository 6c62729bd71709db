/*
 * Builds a ContactFormStateBuilder for Koin from three dependencies resolved in the calling scope,
 * ignoring the passed parameters.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.contact.ContactFormStateBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContactFormStateBuilderFactory : Function2<Scope, ParametersHolder, ContactFormStateBuilder> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ContactFormStateBuilder {
        // Each scope.get() takes its type from the constructor parameter, so a missing definition
        // throws before construction.
        return ContactFormStateBuilder(
            datastore = scope.get(),
            repository = scope.get(),
            resolveUrisToAttachmentUseCase = scope.get()
        )
    }
}
