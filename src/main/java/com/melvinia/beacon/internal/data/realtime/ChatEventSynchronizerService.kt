/*
 * Polls the chat server on a background coroutine and mirrors the result on the device: start
 * launches a loop that calls syncOnce every pollMillis until stop cancels it. Each pass stores new
 * events as RECEIVED and keeps a single agent-typing event while the agent types. It also updates
 * the assigned agent. Once the server reports an end while the chat state is active, it stops
 * polling and finishes the chat with a reason.
 */
package com.melvinia.beacon.internal.data.realtime

import app.chat.ChatStateViewModel
import app.chat.ChatStateViewModel.EndReason
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import chat.sync2.AssignedAgentUpdater
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEndReason
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Keeps the running chat on this device in step with the server while the chat screen shows it:
 * it asks the server every [pollMillis] for new events, the agent's typing, the assigned agent and
 * the chat's end, and stores or reports what changed.
 */
internal class ChatEventSynchronizerService(
    private val chatApiClient: ChatApiClient,
    private val chatEventRepository: ChatEventRepository,
    private val chatStateViewModel: ChatStateViewModel,
    private val chatRepository: ChatRepository,
    private val assignedAgentUpdater: AssignedAgentUpdater,
    private val pollMillis: Long = 1000
) {
    /**
     * SupervisorJob keeps the scope alive after a job is cancelled or fails, so start can launch a
     * new loop after stop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    @Synchronized
    fun start() {
        // A second start while the loop runs does nothing, so only one loop polls at a time.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                try {
                    syncOnce()
                } catch (e: Throwable) {
                    Timber.w(e, "Chat sync failed")
                }
                // The wait follows each pass, so passes are pollMillis apart plus the time a pass
                // takes; a failed pass is logged and the next one still runs.
                delay(pollMillis)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }

    suspend fun customerTyping(typing: Boolean) {
        chatApiClient.sendTyping(typing)
    }

    /** Syncs once and gives the chat's assigned agent, if any. */
    suspend fun syncOnce(): UserApi? {
        val chat = chatApiClient.getChat()
        // Typing events and ids already stored are skipped, so a pass stores only the events that
        // are new to this device.
        chatApiClient.getAllChatEvents()
            .filter { it.type != ChatEventType.isTypingMessage && !chatEventRepository.containsEvent(it.id) }
            .forEach { chatEventRepository.storeEvent(it, ChatEventStatus.RECEIVED) }

        val agent = chat.assignedAgent
        // The typing event always uses the fixed id, so repeated passes rewrite one row; it is
        // removed once the agent stops typing or is unassigned.
        if (agent != null && chat.agentTyping) {
            chatEventRepository.storeEvent(ChatEventApi(id = AGENT_IS_TYPING_EVENT_ID, type = ChatEventType.isTypingMessage, body = "", user = agent), ChatEventStatus.RECEIVED)
        } else if (chatEventRepository.containsEvent(AGENT_IS_TYPING_EVENT_ID)) {
            chatEventRepository.deleteEvent(AGENT_IS_TYPING_EVENT_ID)
        }

        val known = chatRepository.assignedAgent
        when {
            // Agents are compared by id, so an unchanged agent is not assigned again on each pass.
            agent != null && agent.id != known?.id -> assignedAgentUpdater.assignAgent(agent)
            agent == null && known != null -> {
                chatRepository.setAssignedAgent(null)
                chatStateViewModel.awaitAgent()
            }
        }

        if (chat.isEnded && chatStateViewModel.isActive()) {
            stop()
            chatStateViewModel.finish(
                when {
                    chat.endReason == ChatEndReason.agent -> EndReason.AGENT_END_CHAT
                    chat.endReason == ChatEndReason.customer -> EndReason.USER_END_CHAT
                    agent != null -> EndReason.STALE_USER_ACTIVITY
                    else -> EndReason.STALE_UNASSIGNED
                }
            )
        }
        return agent
    }

    private companion object {
        const val AGENT_IS_TYPING_EVENT_ID = "AGENT_IS_TYPING_EVENT_ID"
    }
}
