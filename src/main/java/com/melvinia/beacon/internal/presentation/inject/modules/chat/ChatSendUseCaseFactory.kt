/*
 * Makes a ChatSendUseCase from a chat datastore and a notification manager, both resolved through
 * the supplied Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatSendUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatSendUseCaseFactory : Function2<Scope, ParametersHolder, ChatSendUseCase> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatSendUseCase(
          chatDatastore = p1.get(),
          chatNotificationManager = p1.get(),
      )
}
