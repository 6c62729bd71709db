/*
 * Posts conversation-style notifications and adds new messages to one already on screen.
 * updateActiveNotification rebuilds a MessagingStyle from the active notification through
 * cloneMessagingStyle and copyMessages, then adds the incoming message. It then attaches a reply
 * action when a reply intent is given, adds a mark-as-read action, and reposts under the same id.
 * It returns false when the active notification carries no MessagingStyle, which leaves the caller
 * to post a fresh one. The context, string resolver and notification wrapper come from
 * AbstractChatNotifier.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import app.attachments.ColorScheme
import app.attachments.StringResolver
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.ui.R
import notification.android.AndroidNotifications

internal class MessagingNotificationHelper(
    context: Context,
    beaconColors: ColorScheme,
    stringResolver: StringResolver,
    androidNotifications: AndroidNotifications,
) : AbstractChatNotifier(
    context = context,
    beaconColors = beaconColors,
    stringResolver = stringResolver,
    androidNotifications = androidNotifications,
) {
    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?
    ): Boolean {
        // The body and the title both pass through the HTML formatters. A null newTitle leaves the
        // cloned conversation title and the builder's title as they are.
        val newMessage = formatHtml(message)
        val newTitle = formatHtmlCompact(title)
        // Without an extractable MessagingStyle nothing is posted, and false tells the caller to
        // build a new notification instead.
        val style = cloneMessagingStyle(activeNotification)
            ?: return false
        if (newTitle != null) {
            style.setConversationTitle(newTitle)
        }
        // The new message is stamped with the current time and added last, after the copied
        // history, which keeps its original timestamps.
        style.addMessage(
            NotificationCompat.MessagingStyle.Message(
                newMessage,
                System.currentTimeMillis(),
                sender
            )
        )
        // The reply action is added before the mark-as-read action from onNotificationPrepared, so
        // it comes first in the builder's action list.
        if (directReplyAction != null) {
            attachDirectReply(directReplyAction, notificationBuilder)
        }
        onNotificationPrepared(notificationId, notificationBuilder)
        if (newTitle != null) {
            notificationBuilder.setContentTitle(newTitle)
        }
        notificationBuilder.setStyle(style)
        // Only the first posting under this id makes sound or vibration; later updates refresh the
        // content silently.
        notificationBuilder.setOnlyAlertOnce(true)
        androidNotifications.showNotification(notificationId, notificationBuilder.build())
        return true
    }
    /**
     * Creates a new MessagingStyle from an existing notification's style,
     * carrying over its conversation title and previous messages.
     *
     * When five or more messages are present, the oldest one is dropped.
     */
    private fun cloneMessagingStyle(activeNotification: Notification): NotificationCompat.MessagingStyle? {
        val extractedStyle = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(activeNotification)

        if (extractedStyle == null) return null

        // The style's user is the local sender person, while each copied message keeps its own
        // person, so agent and user messages stay attributed as before.
        val newStyle = NotificationCompat.MessagingStyle(createSenderPerson())
            .setConversationTitle(extractedStyle.conversationTitle)

        copyMessages(extractedStyle.messages, newStyle)

        return newStyle
    }

    private fun copyMessages(
        messages: MutableList<NotificationCompat.MessagingStyle.Message>?,
        newStyle: NotificationCompat.MessagingStyle
    ) {
        // A null or empty history copies nothing, so the style holds only the message the caller
        // adds.
        if (messages.isNullOrEmpty()) return
        val maxMessages = 5
        // The list belongs to the extracted style and is trimmed in place. For example, 5 stored
        // messages become 4 copies, and the new message brings the total back to 5.
        if (messages.size >= maxMessages) {
            messages.removeAt(0)
        }
        // Each message is rebuilt from its text, timestamp and person only; no other field of the
        // original message is carried over.
        for (msg in messages) {
            val copiedMessage = NotificationCompat.MessagingStyle.Message(
                msg.text,
                msg.timestamp,
                msg.person
            )

            newStyle.addMessage(copiedMessage)
        }
    }

    override fun onNotificationPrepared(
        notificationId: Int,
        builder: NotificationCompat.Builder
    ) {
        // The extra tells the receiver which notification to act on.
        val markAsReadIntent = Intent(context, MarkAsReadReceiver::class.java).apply {
            putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
        }

        // Using the notification id as the request code gives each notification its own
        // PendingIntent. Without it, intents that differ only in extras would resolve to the same
        // one.
        val markAsReadPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            markAsReadIntent,
            androidNotifications.immutableFlags,
        )

        // The mark-as-read semantic action lets system surfaces such as wearables and car displays
        // recognize what the button does.
        val action = NotificationCompat.Action.Builder(
            android.R.drawable.ic_notification_clear_all,
            stringResolver.markAsReadLabel,
            markAsReadPendingIntent
        ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
            .build()
        builder.addAction(action)
    }


    override fun attachDirectReply(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    ) {
        val replyLabel = stringResolver.replyLabel
        // The text typed into the reply field comes back in the intent's remote-input results
        // under this key.
        val remoteInput = RemoteInput.Builder("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")
            .setLabel(replyLabel)
            .build()

        // The notification's id as the request code keeps each notification's reply intent apart.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            messageReplyIntent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0),
            messageReplyIntent,
            androidNotifications.mutableFlags,
        )
        // The PendingIntent above uses the mutable flag set because the system must write the
        // remote-input results into the broadcast intent.
        val action = NotificationCompat.Action.Builder(
            R.drawable.hs_beacon_notif_action_reply,
            replyLabel,
            pendingIntent
        ).addRemoteInput(remoteInput)
            .build()
        builder.addAction(action)
    }
}
