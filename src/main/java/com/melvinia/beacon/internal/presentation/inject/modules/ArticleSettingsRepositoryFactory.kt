/*
 * Builds an ArticleSettingsRepository for Koin, taking its viewed-articles dependency from the
 * calling scope and ignoring the passed parameters.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.ArticleSettingsRepository

internal object ArticleSettingsRepositoryFactory : Function2<Scope, ParametersHolder, ArticleSettingsRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ArticleSettingsRepository {
        // viewedArticlesActions is resolved by its declared type, so that type must be registered.
        return ArticleSettingsRepository(
            viewedArticlesActions = scope.get()
        )
    }
}
