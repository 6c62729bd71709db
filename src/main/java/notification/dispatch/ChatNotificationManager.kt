/*
 * Shows, updates and removes live-chat notifications keyed by chat id. Each chat id maps to one
 * notification id through chatIdToNotificationId, so replies, the chat-ended notice and the
 * inactivity notice for a chat replace one another in the same slot. showChatReply adds to a
 * notification already on screen through the helper's updateActiveNotification. It posts a new one
 * when none is active or when the active one's style cannot be cloned. Reply actions carry a
 * broadcast intent to ChatNotificationReplyReceiver with the notification id attached.
 */
package notification.dispatch

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.attachments.StringResolver
import app.notification.ChatNotifier
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.push.receiver.ChatNotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.ui.BeaconActivity
import notification.android.AndroidNotifications
import notification.android.NotificationEvent
import kotlin.math.absoluteValue

internal class ChatNotificationManager(
    private val context: Context,
    private val beaconDatastore: BeaconDatastore,
    private val notificationHelper: ChatNotifier,
    private val stringResolver: StringResolver,
    private val androidNotifications: AndroidNotifications,
) {
    /**
     * Tapping a chat notification opens ChatActivity. The chat channel name from the string
     * resolver is used as the channel id.
     */
    private fun createChatBuilder(): NotificationCompat.Builder =
        notificationHelper.createNotificationBuilder(
            onPressLaunchActivityIntent = ChatActivity.createIntent(context),
            channelId = stringResolver.chatChannelName,
        )

    /**
     * The notification id extra lets the reply receiver find the notification to update.
     * MessagingNotificationHelper.attachDirectReply also reads it as the reply PendingIntent's
     * request code.
     */
    private fun createChatReplyIntent(notificationId: Int): Intent =
        Intent(context, ChatNotificationReplyReceiver::class.java).apply {
            action = ACTION_CHAT_REPLY
            putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
        }

    /**
     * A null or empty agent name falls back to the default chat agent name.
     */
    private fun resolveAgentPerson(agentName: String?, agentPhotoUrl: String?): Person =
        notificationHelper.createAgentPerson(
            context = context,
            agentName = if (agentName.isNullOrEmpty()) stringResolver.defaultChatAgentName else agentName,
            agentPhotoUrl = agentPhotoUrl,
        )

    private fun postChatReply(
        notificationId: Int,
        chatReplyNotification: NotificationEvent.ChatAgentReplyNotification,
    ) {
        val agent = resolveAgentPerson(chatReplyNotification.agentName, chatReplyNotification.agentPhotoUrl)

        // A null title falls back to the default chat title, while an empty title is passed
        // through as it is.
        notificationHelper.showNotification(
            notificationId = notificationId,
            notificationBuilder = createChatBuilder(),
            title = chatReplyNotification.title ?: stringResolver.defaultChatTitle,
            message = chatReplyNotification.message,
            sender = agent,
            directReplyAction = createChatReplyIntent(notificationId),
        )
    }

    private fun updateChatReply(
        notification: Notification,
        notificationId: Int,
        chatReplyNotification: NotificationEvent.ChatAgentReplyNotification,
    ) {
        // No title is passed on this path, unlike the fresh post in postChatReply.
        val didUpdateStyle = notificationHelper.updateActiveNotification(
            notificationId = notificationId,
            activeNotification = notification,
            notificationBuilder = createChatBuilder(),
            message = chatReplyNotification.message,
            sender = resolveAgentPerson(chatReplyNotification.agentName, chatReplyNotification.agentPhotoUrl),
            directReplyAction = createChatReplyIntent(notificationId),
        )
        // When the active notification has no messaging style to extend, a new notification is
        // posted under the same id instead.
        if (!didUpdateStyle) {
            postChatReply(notificationId, chatReplyNotification)
        }
    }

    fun showChatReply(chatReplyNotification: NotificationEvent.ChatAgentReplyNotification) {
        val notificationId = chatIdToNotificationId(chatReplyNotification.chatId)
        val notification = androidNotifications.getNotification(notificationId)
        if (notification == null) {
            postChatReply(notificationId, chatReplyNotification)
        } else {
            updateChatReply(notification, notificationId, chatReplyNotification)
        }
    }

    fun showChatEnded(chatEndedNotification: NotificationEvent.ChatEndedNotification) {
        val notificationId = chatIdToNotificationId(chatEndedNotification.chatId)
        // A chat-ended notice only replaces a chat notification that is still on screen. If the
        // user has already dismissed it, nothing is posted.
        if (androidNotifications.getNotification(notificationId) == null) {
            return
        }
        // With previous messages enabled, a tap reopens the chat in its ended state; otherwise it
        // opens BeaconActivity with the stored signature. Every chat-ended intent uses request
        // code 0.
        val pendingIntent = PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ 0,
            /* intent = */
            if (beaconDatastore.enablePreviousMessages) ChatActivity.createIntent(context, isChatEnded = true)
            else BeaconActivity.createIntent(context, beaconDatastore.signature),
            /* flags = */ androidNotifications.immutableFlags,
        )
        // No messaging style or reply action is added here, so the notice replaces the
        // conversation view with a title and a single line of text.
        val builder = createChatBuilder()
        builder.setContentTitle(stringResolver.chatEndedTitle)
        builder.setContentText(chatEndedNotification.message)
        builder.setContentIntent(pendingIntent)
        builder.setOnlyAlertOnce(true)
        androidNotifications.showNotification(
            notificationId = notificationId,
            notification = builder.build(),
        )
    }

    fun showInactivity(inactivityNotification: NotificationEvent.InactivityNotification) {
        // No sender or reply intent is passed, and the id matches the chat's, so this notice
        // replaces any reply notification for the same chat.
        notificationHelper.showNotification(
            notificationId = chatIdToNotificationId(inactivityNotification.chatId),
            notificationBuilder = createChatBuilder(),
            title = stringResolver.inactivityTitle,
            message = inactivityNotification.message,
        )
    }

    fun dismissChat(chatId: String) {
        notificationHelper.cancelNotification(chatIdToNotificationId(chatId))
    }

    /**
     * Takes a notification id rather than a chat id, such as the one carried in the reply intent's
     * extra, and adds the user's own message under the local sender person. It returns silently if
     * the notification is gone. The boolean from updateActiveNotification is ignored, so nothing
     * is posted when the style cannot be cloned.
     */
    fun updateChatMessage(notificationId: Int, message: String) {
        val notification = androidNotifications.getNotification(notificationId) ?: return
        notificationHelper.updateActiveNotification(
            notificationId = notificationId,
            activeNotification = notification,
            notificationBuilder = createChatBuilder(),
            message = message,
            sender = notificationHelper.createSenderPerson(),
            directReplyAction = createChatReplyIntent(notificationId),
        )
    }

    /**
     * The same chat id always yields the same id, which is how later events find and replace the
     * earlier notification. For example, "abc" hashes to 96354 and is kept as it is, while a hash
     * of -5 becomes 5.
     */
    private fun chatIdToNotificationId(chatId: String): Int = chatId.hashCode().absoluteValue

    companion object {
        /**
         * Set as the action of every reply intent built by createChatReplyIntent.
         */
        const val ACTION_CHAT_REPLY = "com.melvinia.beacon.ui.ACTION_CHAT_REPLY"
    }
}
