/*
 * Builds a ChatBeaconRepository from the API service and datastore held by a Koin scope, once per
 * invoke.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chatdomain.ChatBeaconRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Matches the shape of a Koin definition, Scope.(ParametersHolder) -> T.
 */
internal object ChatBeaconRepositoryFactory : Function2<Scope, ParametersHolder, ChatBeaconRepository> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatBeaconRepository(
          apiService = p1.get(),
          beaconDatastore = p1.get(),
      )
}
