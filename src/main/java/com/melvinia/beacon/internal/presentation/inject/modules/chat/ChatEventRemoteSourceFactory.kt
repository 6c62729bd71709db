/*
 * Builds a ChatEventRemoteSource that pairs the chat event repository with an API client, both
 * taken from a Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chatevents.ChatEventRemoteSource
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatEventRemoteSourceFactory : Function2<Scope, ParametersHolder, ChatEventRemoteSource> {
  /**
   * The get() calls run in the order the arguments are written.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatEventRemoteSource(
          chatEventRepository = p1.get(),
          apiClient = p1.get(),
      )
}
