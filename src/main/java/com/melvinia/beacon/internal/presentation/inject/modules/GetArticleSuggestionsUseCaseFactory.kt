package com.melvinia.beacon.internal.presentation.inject.modules

import app.beacon.usecase.GetArticleSuggestionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetArticleSuggestionsUseCaseFactory : Function2<Scope, ParametersHolder, GetArticleSuggestionsUseCase> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetArticleSuggestionsUseCase {
        // The repository is resolved from the scope; a missing definition throws and stops
        // construction.
        return GetArticleSuggestionsUseCase(
            repository = scope.get(),
        )
    }
}
