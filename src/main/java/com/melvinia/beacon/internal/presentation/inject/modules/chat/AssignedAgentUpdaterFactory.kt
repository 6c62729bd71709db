/*
 * Builds an AssignedAgentUpdater from four dependencies looked up in a Koin scope, and makes a new
 * instance on each call.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.AssignedAgentUpdater
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AssignedAgentUpdaterFactory : Function2<Scope, ParametersHolder, AssignedAgentUpdater> {
  /**
   * get() takes each type from the constructor parameter it fills.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      AssignedAgentUpdater(
          chatState = p1.get(),
          chatRepository = p1.get(),
          stringResolver = p1.get(),
          saveLineItemUseCase = p1.get(),
      )
}
