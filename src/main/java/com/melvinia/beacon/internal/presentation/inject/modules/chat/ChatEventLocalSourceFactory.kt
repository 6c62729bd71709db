/*
 * Builds a ChatEventLocalSource whose only dependency, the chat event repository, comes from the
 * given Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chatevents.ChatEventLocalSource
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatEventLocalSourceFactory : Function2<Scope, ParametersHolder, ChatEventLocalSource> {
  /**
   * Each call yields a new source.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatEventLocalSource(
          chatEventRepository = p1.get(),
      )
}
