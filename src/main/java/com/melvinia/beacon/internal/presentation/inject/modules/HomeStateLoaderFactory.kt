/*
 * Builds a HomeStateLoader for Koin by resolving six collaborators from the calling scope,
 * including the datastore, the repository and several use cases, and ignores the passed
 * parameters.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.beacon.home.HomeStateLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HomeStateLoaderFactory : Function2<Scope, ParametersHolder, HomeStateLoader> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): HomeStateLoader {
        // Lookups run in argument order, so the first unregistered type throws before the loader
        // exists.
        return HomeStateLoader(
            datastore = scope.get(),
            repository = scope.get(),
            identifyCustomerUseCase = scope.get(),
            chatAgentAvailabilityUseCase = scope.get(),
            getArticleSuggestionsUseCase = scope.get(),
            getConfigUseCase = scope.get()
        )
    }
}
