/*
 * Creates a LineViewHolder bound to the chat repository, chat event repository and error handler
 * that a Koin scope provides.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chatdomain.LineViewHolder
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LineViewHolderFactory : Function2<Scope, ParametersHolder, LineViewHolder> {
  /**
   * Nothing is cached here; each call builds a new holder.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      LineViewHolder(
          chatRepository = p1.get(),
          chatEventRepository = p1.get(),
          chatErrorHandler = p1.get(),
      )
}
