package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import beacon.koin.BeaconKoinComponents
import notification.dispatch.ConversationNotificationManager
import org.koin.core.component.inject

/**
 * Takes the reply typed into a conversation notification and adds it to that notification.
 */
internal class ConversationNotificationReplyReceiver : BroadcastReceiver(), BeaconKoinComponents {

    private val conversationNotificationManager: ConversationNotificationManager by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConversationNotificationManager.ACTION_REPLY) return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID)
        val reply = replyText(intent)
        if (notificationId == -1 || conversationId.isNullOrEmpty() || reply.isNullOrBlank()) return
        conversationNotificationManager.updateConversationMessage(notificationId, conversationId, reply)
    }

    private companion object {
        const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
    }
}
