package usecase

import notification.android.NotificationEvent
import notification.dispatch.ChatNotificationManager

/** Shows an agent's chat reply that arrived by push. */
internal class ChatAgentReplyPushUseCase(private val chatNotificationManager: ChatNotificationManager) {
    fun handle(notification: NotificationEvent.ChatAgentReplyNotification) = chatNotificationManager.showChatReply(notification)
}

/** Shows that the chat ended, in place of its reply notification. */
internal class ChatEndedPushUseCase(private val chatNotificationManager: ChatNotificationManager) {
    fun handle(notification: NotificationEvent.ChatEndedNotification) = chatNotificationManager.showChatEnded(notification)
}

/** Warns that the chat is closing for inactivity. */
internal class InactivityPushUseCase(private val chatNotificationManager: ChatNotificationManager) {
    fun handle(notification: NotificationEvent.InactivityNotification) = chatNotificationManager.showInactivity(notification)
}
