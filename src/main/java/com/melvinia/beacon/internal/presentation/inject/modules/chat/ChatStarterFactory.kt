/*
 * Builds a ChatStarter from an API client, an ID generator, an event repository and a datastore,
 * each resolved from a Koin scope.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import chat.sync2.ChatStarter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatStarterFactory : Function2<Scope, ParametersHolder, ChatStarter> {
  /**
   * Each call builds a new starter.
   */
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatStarter(
          chatApiClient = p1.get(),
          chatIdGenerator = p1.get(),
          eventRepository = p1.get(),
          beaconDatastore = p1.get(),
      )
}
