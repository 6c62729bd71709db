/*
 * Wires a ChatEventHandler to a datastore and a message sender, both resolved from the Koin scope
 * on each call.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatEventHandler
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatEventHandlerFactory : Function2<Scope, ParametersHolder, ChatEventHandler> {
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatEventHandler(
          beaconDatastore = p1.get(),
          chatMessageSender = p1.get(),
      )
}
