/*
 * Assembles a ChatFetchUseCase from eleven dependencies pulled out of a Koin scope, ranging from
 * datastores and repositories to the chat starter and the agent availability use case.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatFetchUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatFetchUseCaseFactory : Function2<Scope, ParametersHolder, ChatFetchUseCase> {
  /**
   * Arguments are evaluated top to bottom, so the first type that cannot be resolved throws and
   * the later ones are never looked up.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatFetchUseCase(
          beaconDatastore = p1.get(),
          chatDatastore = p1.get(),
          chatViewModel = p1.get(),
          chatRepository = p1.get(),
          chatAttachmentRepository = p1.get(),
          chatSessionStore = p1.get(),
          pushRegistrar = p1.get(),
          identifyCustomerUseCase = p1.get(),
          chatBeaconRepository = p1.get(),
          chatStarter = p1.get(),
          chatAgentAvailabilityUseCase = p1.get(),
      )
}
