/*
 * Builds a HelpCenterRepository for Koin from the API service and conversation repository found in
 * the calling scope, ignoring the passed parameters.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import helpcenter.HelpCenterRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HelpCenterRepositoryFactory : Function2<Scope, ParametersHolder, HelpCenterRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): HelpCenterRepository {
        // Both lookups must succeed, since Koin throws if either type is unregistered.
        return HelpCenterRepository(
            beaconApiService = scope.get(),
            conversationRepository = scope.get()
        )
    }
}
