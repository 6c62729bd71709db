package pushnotification

import notification.android.NotificationEvent

/** Reads a chat push: an agent's reply, the chat's end, or a warning that it is about to close for inactivity. */
class NotificationFactory {

    fun create(data: Map<String, String>): NotificationEvent {
        val chatId = data["chatId"] ?: return NotificationEvent.UnsupportedNotification
        val message = data["body"].orEmpty()
        return when (data["type"]) {
            "agentReply" -> NotificationEvent.ChatAgentReplyNotification(chatId, data["title"], message, data["agentName"], data["agentPhotoUrl"])
            "chatEnded" -> NotificationEvent.ChatEndedNotification(chatId, message)
            "inactivity" -> NotificationEvent.InactivityNotification(chatId, message)
            else -> NotificationEvent.UnsupportedNotification
        }
    }
}
