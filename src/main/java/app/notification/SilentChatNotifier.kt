/*
 * A chat notifier that adds nothing on top of AbstractChatNotifier. No direct-reply action is
 * attached even when an intent is passed, and the prepared hook does nothing. Updating an active
 * notification always returns false without changing it, while showNotification still posts
 * through the inherited path.
 */
package app.notification

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.attachments.ColorScheme
import app.attachments.StringResolver
import notification.android.AndroidNotifications

internal class SilentChatNotifier(
    context: Context,
    beaconColors: ColorScheme,
    stringResolver: StringResolver,
    androidNotifications: AndroidNotifications
) : AbstractChatNotifier(context, beaconColors, stringResolver, androidNotifications) {

    override fun attachDirectReply(messageReplyIntent: Intent, builder: NotificationCompat.Builder) {
        // no-op
    }

    override fun onNotificationPrepared(notificationId: Int, builder: NotificationCompat.Builder) {
        // no-op
    }

    /**
     * Every argument is ignored and the active notification is left as it is.
     */
    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?
    ): Boolean = false
}
