package chatdomain

import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler

/**
 * What a line of the chat's transcript is kept with: the chat ([chatRepository]), its events
 * ([chatEventRepository]) and the handler of their errors ([chatErrorHandler]).
 */
internal class LineViewHolder(
    val chatRepository: ChatRepository,
    val chatEventRepository: ChatEventRepository,
    val chatErrorHandler: ChatErrorHandler
)
