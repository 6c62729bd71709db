package chatevents

import chat.sync.ChatEventRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

/**
 * The chat's events as the server has them: asked for with [apiClient], kept in [chatEventRepository].
 */
internal class ChatEventRemoteSource(
    val chatEventRepository: ChatEventRepository,
    val apiClient: ChatApiClient
)
