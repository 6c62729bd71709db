/*
 * Handles a direct reply to a chat notification. It checks the action, reads the notification id
 * and the typed text, and updates the notification on the calling thread. It then sends the text
 * on the IO dispatcher, while goAsync keeps the broadcast alive until the send ends.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import beacon.koin.BeaconKoinComponents
import chat.sync2.ChatMessageSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.dispatch.ChatNotificationManager
import org.koin.core.component.inject

/**
 * Takes the reply typed into a chat notification, adds it to that notification and sends it to the chat.
 */
internal class ChatNotificationReplyReceiver : BroadcastReceiver(), BeaconKoinComponents {

    private val chatNotificationManager: ChatNotificationManager by inject()
    private val chatMessageSender: ChatMessageSender by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ChatNotificationManager.ACTION_CHAT_REPLY) return
        // getIntExtra returns -1 when the extra is absent, so -1 marks a missing id.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        val reply = replyText(intent)
        // A missing id or a blank reply ends here; nothing is updated and nothing is sent.
        if (notificationId == -1 || reply.isNullOrBlank()) return
        chatNotificationManager.updateChatMessage(notificationId, reply)
        // goAsync lets the coroutine outlive onReceive. The finally calls finish whether
        // sendMessage returns or throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                chatMessageSender.sendMessage(reply)
            } finally {
                pending.finish()
            }
        }
    }
}

/**
 * The platform's notification-id extra name; all three receivers read it.
 */
internal const val EXTRA_NOTIFICATION_ID = "android.intent.extra.NOTIFICATION_ID"
/**
 * The key the direct-reply input stores its text under; replyText reads it back.
 */
internal const val KEY_REPLY = "com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY"

/**
 * The text typed into a notification's direct-reply action, or null.
 */
internal fun replyText(intent: Intent): String? =
    RemoteInput.getResultsFromIntent(intent)?.getCharSequence(KEY_REPLY)?.toString()
