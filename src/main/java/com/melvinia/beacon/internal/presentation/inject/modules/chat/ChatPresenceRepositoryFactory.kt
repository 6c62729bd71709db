/*
 * Builds a ChatPresenceRepository from the chat repository and the pusher service found in a Koin
 * scope, one new instance per call.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatPresenceRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatPresenceRepositoryFactory : Function2<Scope, ParametersHolder, ChatPresenceRepository> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatPresenceRepository(
          chatRepository = p1.get(),
          pusherService = p1.get(),
      )
}
