package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatReadStateRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * A missing chatEventRepository or help bot (ChatMessageSender) definition fails when this is first
 * resolved.
 */
internal object ChatReadStateRepositoryFactory : Function2<Scope, ParametersHolder, ChatReadStateRepository> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatReadStateRepository(
          chatEventRepository = p1.get(),
          helpBot = p1.get(),
      )
}
