/*
 * Declares the contract for building, showing, updating and cancelling chat notifications. It also
 * gives default helpers that implementations share: one creates an agent Person with an optionally
 * downloaded photo, and two turn HTML strings into trimmed text.
 */
package app.notification

import android.content.Context
import android.app.Notification
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.attachments.ImageLoader
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact

internal interface ChatNotifier {

    @Suppress("LongParameterList")
    fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person? = null,
        directReplyAction: Intent? = null
    )

    /**
     * Implementations report a Boolean result; SilentChatNotifier always returns false.
     */
    @Suppress("LongParameterList")
    fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String? = null,
        message: String,
        sender: Person,
        directReplyAction: Intent? = null
    ): Boolean

    fun attachDirectReply(
        messageReplyIntent: Intent,
        builder: NotificationCompat.Builder
    )

    fun onNotificationPrepared(
        notificationId: Int,
        builder: NotificationCompat.Builder
    )

    fun cancelNotification(notificationId: Int)

    fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String
    ): NotificationCompat.Builder

    fun createSenderPerson(): Person

    fun createAgentPerson(
        context: Context,
        agentName: String,
        agentPhotoUrl: String?
    ): Person {
        // A null URL skips the download entirely; when the loader gives back no bitmap, the Person
        // is built with only its name.
        val bitmap = agentPhotoUrl.takeIf { it != null }?.let {
            ImageLoader.downloadBitmap(context, it)
        }

        val icon = with(Person.Builder()) {
            setName(agentName)
            bitmap?.let { setIcon(IconCompat.createWithBitmap(it)) }
            build()
        }
        return icon
    }

    /**
     * Null input gives null output; otherwise the converted text has its leading and trailing
     * whitespace removed.
     */
    fun formatHtml(html: String?): CharSequence? {
        return html?.fromHtml()
            ?.trim()
    }

    fun formatHtmlCompact(html: String?): CharSequence? {
        return html?.fromHtmlCompact()
            ?.trim()
    }
}
