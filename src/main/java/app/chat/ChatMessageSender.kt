package app.chat

import app.attachments.StringResolver
import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.extensions.initials

/**
 * Posts system-authored messages that are stored as LOCAL_ONLY events.
 */
internal class ChatMessageSender(
    private val chatEventRepository: ChatEventRepository,
    private val stringResolver: StringResolver,
    private val chatIdGenerator: ChatIdGenerator
) {

    /**
     * A new system user is built for every message, always with id 1 and an empty profile picture.
     * Its initials come from the resolved system user name.
     */
    fun createSystemUser() = UserApi(
        id = 1L,
        authorType = AuthorType.system,
        displayName = stringResolver.systemUserName(),
        initials = stringResolver.systemUserName().initials(),
        profilePicture = ""
    )

    private suspend fun sendMessage(message: String) {
        // Despite its name, this holds any message text. Each call takes a fresh id from
        // chatIdGenerator.
        val greeting = ChatEventApi(
            id = chatIdGenerator.generateId(),
            type = ChatEventType.message,
            body = message,
            user = createSystemUser()
        )

        // The message takes the place of the help bot's typing indicator when one is shown
        if (isHelpBotTyping()) {
            chatEventRepository.replaceEvent(
                event = greeting,
                status = ChatEventStatus.LOCAL_ONLY,
                oldId = "HELP_BOT_IS_TYPING_EVENT_ID"
            )
        } else {
            chatEventRepository.storeEvent(greeting, ChatEventStatus.LOCAL_ONLY)
        }
    }

    /**
     * This uses the same literal event id that replaceEvent receives above, so change the two
     * together. The check and the replacement are separate repository calls; a typing event
     * deleted between them leaves replaceEvent to store the message as a new row.
     */
    private suspend fun isHelpBotTyping(): Boolean {
        return chatEventRepository.containsEvent("HELP_BOT_IS_TYPING_EVENT_ID")
    }

    suspend fun sendGreeting() {
        sendMessage(stringResolver.greeting())
    }

    suspend fun sendGreetingFor(name: String) {
        sendMessage(stringResolver.greetingFor(name))
    }

    suspend fun sendReminder() {
        sendMessage(stringResolver.reminder())
    }

    suspend fun sendTransferNotice() {
        sendMessage(stringResolver.transferNotice())
    }

    suspend fun sendClosingNote() {
        sendMessage(stringResolver.closingNote())
    }

    suspend fun sendWaitingNote() {
        sendMessage(stringResolver.waitingNote())
    }

    suspend fun sendFallbackReply() {
        sendMessage(stringResolver.fallbackReply())
    }
}
