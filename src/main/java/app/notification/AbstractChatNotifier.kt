/*
 * Supplies the notification plumbing shared by chat notifiers. A base builder gets the scheme's
 * primary colour, a small icon, auto-cancel, the default notification sound and a tap
 * PendingIntent. The class also builds the sender Person, cancels notifications and shows them.
 * showNotification formats the texts, optionally applies a messaging style and direct reply, then
 * calls the subclass hook onNotificationPrepared. Only after that does it set the title and text
 * and pass the built notification to AndroidNotifications. attachDirectReply,
 * onNotificationPrepared and updateActiveNotification are left to subclasses.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.attachments.ColorScheme
import app.attachments.StringResolver
import notification.android.AndroidNotifications
import com.melvinia.beacon.ui.R

internal abstract class AbstractChatNotifier(
    protected val context: Context,
    private val beaconColors: ColorScheme,
    protected val stringResolver: StringResolver,
    protected val androidNotifications: AndroidNotifications
) : ChatNotifier {
    override fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder {
        // The request code comes from the intent with its extras, so intents that differ only in
        // extras (each conversation's) get a PendingIntent of their own.
        val notificationDetailsIntentPending = PendingIntent.getActivity(
            context,
            onPressLaunchActivityIntent.toUri(0).hashCode(),
            onPressLaunchActivityIntent,
            androidNotifications.pendingIntentFlags()
        )

        return NotificationCompat.Builder(context, channelId)
            .setColor(beaconColors.primaryColor)
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(notificationDetailsIntentPending)
    }

    /**
     * The sender icon is the bundled user drawable, tinted with the same primary colour used for
     * the notification itself.
     */
    override fun createSenderPerson(): Person {
        val user = Person.Builder().run {
            setName(stringResolver.senderName())
            setIcon(
                IconCompat.createWithResource(
                    context,
                    R.drawable.hs_beacon_ic_push_nofication_user
                ).setTint(beaconColors.primaryColor)
            )
            build()
        }

        return user
    }

    override fun cancelNotification(notificationId: Int) {
        androidNotifications.cancel(notificationId)
    }

    override fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person?,
        directReplyAction: Intent?
    ) {
        // The title goes through the compact HTML conversion and the message through the full one;
        // both come back trimmed.
        val formattedMessage = formatHtml(message)
        val formattedTitle = formatHtmlCompact(title)

        // With a sender, a MessagingStyle holding one message timestamped now is attached to the
        // builder, so build() below renders it; without a sender the builder keeps its plain
        // content.
        sender?.let { sender ->
            NotificationCompat.MessagingStyle(sender)
                .setConversationTitle(formattedTitle)
                .addMessage(formattedMessage, System.currentTimeMillis(), sender)
                .setBuilder(notificationBuilder)
        }

        directReplyAction?.let { attachDirectReply(it, notificationBuilder) }

        // The hook runs after the style and reply action are attached but before the title and
        // text are set, so any title or text it puts on the builder is overwritten below.
        onNotificationPrepared(notificationId, notificationBuilder)

        with(notificationBuilder) {
            setContentTitle(formattedTitle)
            setContentText(formattedMessage)

            val notification = build()

            androidNotifications.show(notificationId, notification)
        }
    }
}
