/*
 * Builds the chat event synchronizer service from five dependencies in a Koin scope, among them an
 * AssignedAgentUpdater that the scope has to resolve as well.
 */
package com.melvinia.beacon.internal.presentation.inject.modules.chat

import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService as ChatEventSyncer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import kotlin.jvm.functions.Function2

/**
 * The alias names the same type, so Koin resolves it as ChatEventSynchronizerService.
 */
internal object ChatEventSyncerFactory : Function2<Scope, ParametersHolder, ChatEventSyncer> {
  // The remaining constructor parameters keep their default values.
  override fun invoke(p1: Scope, p2: ParametersHolder) =
      ChatEventSyncer(
          chatEventRepository = p1.get(),
          chatRepository = p1.get(),
          chatApiClient = p1.get(),
          chatStateViewModel = p1.get(),
          assignedAgentUpdater = p1.get(),
      )
}
