package notification.android

/**
 * A chat push, read from its payload: an agent's reply, the chat's end, an inactivity warning, or
 * a payload the component does not handle.
 */
sealed class NotificationEvent {

    data class ChatAgentReplyNotification(
        val chatId: String,
        val title: String?,
        val message: String,
        val agentName: String?,
        val agentPhotoUrl: String?,
    ) : NotificationEvent()

    data class ChatEndedNotification(
        val chatId: String,
        val message: String,
    ) : NotificationEvent()

    data class InactivityNotification(
        val chatId: String,
        val message: String,
    ) : NotificationEvent()

    object UnsupportedNotification : NotificationEvent()
}
