package chat.sync2

import chat.sync.ChatDatastore
import notification.dispatch.ChatNotificationManager

/** Clears the running chat's notification once the chat screen shows. */
internal class ChatSendUseCase(
    private val chatDatastore: ChatDatastore,
    private val chatNotificationManager: ChatNotificationManager
) {
    fun clear() {
        chatNotificationManager.dismissChat(chatDatastore.getChatId())
    }
}
