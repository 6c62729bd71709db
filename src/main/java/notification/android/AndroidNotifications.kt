package notification.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Posts, finds and cancels the component's notifications through NotificationManagerCompat, and
 * gives the PendingIntent flags they use. A notification's channel is created the first time a
 * notification names it; the chat code names its channels by their shown name, so the channel id
 * is also its name.
 */
internal class AndroidNotifications(private val context: Context) {

    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * For PendingIntents the system must not change. An equal intent's PendingIntent is updated,
     * so it carries the extras of the latest notification.
     */
    val immutableFlags: Int = PendingIntent.FLAG_UPDATE_CURRENT or
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

    /**
     * For the direct-reply PendingIntent, whose intent the system fills with the typed reply.
     */
    val mutableFlags: Int = PendingIntent.FLAG_UPDATE_CURRENT or
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0

    /**
     * The flags of a notification's content intent.
     */
    fun pendingIntentFlags(): Int = immutableFlags

    /**
     * The notification this component shows under [notificationId], or null if none is showing.
     */
    fun getNotification(notificationId: Int): Notification? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.activeNotifications
            .firstOrNull { it.id == notificationId && it.tag == null }
            ?.notification
    }

    fun showNotification(notificationId: Int, notification: Notification) {
        ensureChannel(notification)
        notificationManager.notify(notificationId, notification)
    }

    fun show(notificationId: Int, notification: Notification) {
        showNotification(notificationId, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    private fun ensureChannel(notification: Notification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channelId = notification.channelId ?: return
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }
}
