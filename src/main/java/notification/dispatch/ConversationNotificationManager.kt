/*
 * Shows, updates and removes notifications for conversation replies, keyed by conversation id.
 * Each conversation id hashes to one notification id. A new reply either extends the notification
 * on screen through updateActiveNotification or, when none is active or its style cannot be
 * cloned, is posted as a fresh notification. Tapping opens the conversation in BeaconActivity.
 * Reply actions target ConversationNotificationReplyReceiver with both the conversation id and the
 * notification id attached.
 */
package notification.dispatch

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.attachments.StringResolver
import app.notification.ChatNotifier
import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.presentation.push.receiver.ConversationNotificationReplyReceiver
import com.melvinia.beacon.ui.BeaconActivity
import notification.android.AndroidNotifications
import kotlin.math.absoluteValue

internal class ConversationNotificationManager(
    private val context: Context,
    private val notificationHelper: ChatNotifier,
    private val stringResolver: StringResolver,
    private val androidNotifications: AndroidNotifications,
) {
    /**
     * A builder is created per conversation because its tap intent opens that particular
     * conversation. The conversation channel name serves as the channel id.
     */
    private fun createConversationBuilder(conversationId: String): NotificationCompat.Builder =
        notificationHelper.createNotificationBuilder(
            onPressLaunchActivityIntent = BeaconActivity.createConversationIntent(context, conversationId),
            channelId = stringResolver.conversationChannelName,
        )

    /**
     * Both extras travel with the reply broadcast: the conversation id names the conversation, and
     * the notification id names the notification to update. The notification id also becomes the
     * reply PendingIntent's request code in MessagingNotificationHelper.attachDirectReply.
     */
    private fun createConversationIntent(notificationId: Int, conversationId: String): Intent =
        Intent(context, ConversationNotificationReplyReceiver::class.java).apply {
            action = ACTION_REPLY
            putExtra("com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID", conversationId)
            putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
        }

    /**
     * A null or empty agent name falls back to the default conversation agent name.
     */
    private fun resolveAgentPerson(agentName: String?, agentPhotoUrl: String?): Person =
        notificationHelper.createAgentPerson(
            context = context,
            agentName = if (agentName.isNullOrEmpty()) stringResolver.defaultConversationAgentName else agentName,
            agentPhotoUrl = agentPhotoUrl,
        )

    /**
     * Both a null title and an empty title are replaced by the default conversation title.
     */
    private fun getNotificationTitle(notification: BeaconConversationReplyNotification): String {
        val title = notification.title
        return if (title.isNullOrEmpty()) stringResolver.defaultConversationTitle else title
    }

    private fun postConversationReply(
        notificationId: Int,
        notification: BeaconConversationReplyNotification,
    ) {

        notificationHelper.showNotification(
            notificationId = notificationId,
            notificationBuilder = createConversationBuilder(notification.conversationId),
            title = getNotificationTitle(notification),
            message = notification.body,
            sender = resolveAgentPerson(notification.agentName, notification.agentPhotoUrl),
            directReplyAction = createConversationIntent(notificationId, notification.conversationId),
        )
    }

    private fun updateConversationReply(
        activeNotification: Notification,
        notificationId: Int,
        notification: BeaconConversationReplyNotification,
    ) {
        // The title is passed again, so the conversation title follows the latest reply.
        val didUpdateStyle = notificationHelper.updateActiveNotification(
            notificationId = notificationId,
            activeNotification = activeNotification,
            notificationBuilder = createConversationBuilder(notification.conversationId),
            title = getNotificationTitle(notification),
            message = notification.body,
            sender = resolveAgentPerson(notification.agentName, notification.agentPhotoUrl),
            directReplyAction = createConversationIntent(notificationId, notification.conversationId),
        )
        // False means the active notification had no messaging style, so a new notification is
        // posted under the same id.
        if (!didUpdateStyle) {
            postConversationReply(notificationId, notification)
        }
    }

    fun showConversationReply(notification: BeaconConversationReplyNotification) {
        val notificationId = conversationIdToNotificationId(notification.conversationId)
        val activeNotification = androidNotifications.getNotification(notificationId)

        if (activeNotification == null) {
            postConversationReply(notificationId, notification)
        } else {
            updateConversationReply(activeNotification, notificationId, notification)
        }
    }

    /**
     * Cancels using the same hashed id that the reply was posted under.
     */
    fun dismissConversation(conversationId: String) {
        notificationHelper.cancelNotification(
            notificationId = conversationIdToNotificationId(conversationId)
        )
    }

    /**
     * Called with an existing notification id to add the user's own message, and no title is
     * passed. It returns if no notification is active and ignores the update result, so nothing is
     * posted when the style cannot be cloned.
     */
    fun updateConversationMessage(notificationId: Int, conversationId: String, message: String) {
        val activeNotification = androidNotifications.getNotification(notificationId)
            ?: return

        notificationHelper.updateActiveNotification(
            notificationId = notificationId,
            activeNotification = activeNotification,
            notificationBuilder = createConversationBuilder(conversationId),
            message = message,
            sender = notificationHelper.createSenderPerson(),
            directReplyAction = createConversationIntent(notificationId, conversationId)
        )
    }

    /**
     * A given conversation id always maps to the same slot. For example, "abc" hashes to 96354 and
     * is kept as it is, while a hash of -5 becomes 5.
     */
    private fun conversationIdToNotificationId(conversationId: String): Int =
        conversationId.hashCode().absoluteValue

    companion object {
        /**
         * Set as the action of every reply intent built by createConversationIntent.
         */
        const val ACTION_REPLY = "com.melvinia.beacon.ui.ACTION_REPLY"
    }
}
