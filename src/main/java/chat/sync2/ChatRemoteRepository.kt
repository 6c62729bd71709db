package chat.sync2

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

/**
 * The chat on the server, reached through [api].
 */
internal class ChatRemoteRepository(val api: ChatApiClient)
