/*
 * Builds a PreFilledFormSaver for Koin with only its datastore resolved from the calling scope,
 * and leaves the parameters unused.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.contact.PreFilledFormSaver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreFilledFormSaverFactory : Function2<Scope, ParametersHolder, PreFilledFormSaver> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PreFilledFormSaver {
        // A missing datastore definition makes Koin throw here.
        return PreFilledFormSaver(
            datastore = scope.get()
        )
    }
}
