package com.melvinia.beacon.internal.presentation.inject.modules

import helpcenter.GetArticleSuggestionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetArticleSuggestionsUseCaseFactory : Function2<Scope, ParametersHolder, GetArticleSuggestionsUseCase> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetArticleSuggestionsUseCase {
        // Arguments resolve in order: datastore, api, converter. The first missing definition
        // throws and stops construction.
        return GetArticleSuggestionsUseCase(
            datastore = scope.get(),
            api = scope.get(),
            converter = scope.get(),
        )
    }
}
