/*
 * Builds a SaveLineItemUseCase from an ID generator and the chat event repository, both taken from
 * a Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.SaveLineItemUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * AssignedAgentUpdater takes this type as its saveLineItemUseCase argument.
 */
internal object SaveLineItemUseCaseFactory : Function2<Scope, ParametersHolder, SaveLineItemUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      SaveLineItemUseCase(
          chatIdGenerator = p1.get(),
          chatEventRepository = p1.get(),
      )
}
