/*
 * Handles a direct reply to a conversation notification. Besides the notification id, it needs a
 * conversation id extra, and it sends the text through the help API with an empty attachment list.
 * The notification is updated before sending, so it shows the reply even if the send later fails.
 * A failure is logged and goes no further.
 */
package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.beacon.remote.BeaconApiService
import beacon.koin.BeaconKoinComponents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import notification.dispatch.ConversationNotificationManager
import org.koin.core.component.inject

/**
 * Takes the reply typed into a conversation notification, adds it to that notification and sends it
 * as a reply to the conversation.
 */
internal class ConversationNotificationReplyReceiver : BroadcastReceiver(), BeaconKoinComponents {

    private val conversationNotificationManager: ConversationNotificationManager by inject()
    private val apiService: BeaconApiService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConversationNotificationManager.ACTION_REPLY) return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID)
        val reply = replyText(intent)
        // If the id is -1, the conversation id is null or empty, or the reply is blank, it returns
        // without touching the notification.
        if (notificationId == -1 || conversationId.isNullOrEmpty() || reply.isNullOrBlank()) return
        conversationNotificationManager.updateConversationMessage(notificationId, conversationId, reply)
        // goAsync keeps the broadcast pending until the finally calls finish, after success or
        // after a logged failure.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                apiService.sendReply(conversationId, reply, emptyList())
            } catch (e: Exception) {
                Timber.e(e, "Couldn't send the reply to conversation $conversationId")
            } finally {
                pending.finish()
            }
        }
    }

    private companion object {
        /**
         * The extra that carries the conversation to reply to; a missing one stops onReceive
         * before any work.
         */
        const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
    }
}
