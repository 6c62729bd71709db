/*
 * Builds a ChatTypingRepository, imported under the name UserEndsChatUseCase, from a chat state
 * view model and an API client resolved in a Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatTypingRepository as UserEndsChatUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The alias is only a local name; Koin looks up ChatTypingRepository.
 */
internal object UserEndsChatUseCaseFactory : Function2<Scope, ParametersHolder, UserEndsChatUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      UserEndsChatUseCase(
          chatStateViewModel = p1.get(),
          chatApiClient = p1.get(),
      )
}
