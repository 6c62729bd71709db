/*
 * Creates a ChatAgentAvailabilityUseCase wired to the datastore and API client that the given Koin
 * scope supplies.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatAgentAvailabilityUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatAgentAvailabilityUseCaseFactory :
    Function2<Scope, ParametersHolder, ChatAgentAvailabilityUseCase> {
  /**
   * If a definition is missing, get() throws, so nothing is built.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatAgentAvailabilityUseCase(
          beaconDatastore = p1.get(),
          apiClient = p1.get(),
      )
}
