/*
 * Builds a conversation-reply notification from a push payload and has
 * ConversationNotificationManager show it. The method returns true only if both steps finish
 * without a RuntimeException.
 */
package app.push

import com.melvinia.beacon.internal.domain.model.BeaconConversationReplyNotification
import com.melvinia.beacon.internal.domain.model.BeaconNotification
import notification.dispatch.ConversationNotificationManager
import timber.log.Timber

internal class ConversationPushHandler(
    private val displayer: ConversationNotificationManager
) : PushMessageHandler {

    /**
     * @return true when the payload was handled.
     */
    override fun handle(data: Map<String, String>): Boolean {
        var handled = false
        try {
            val notification = BeaconConversationReplyNotification.from(data)
            displayer.showConversationReply(notification)
            handled = true
        } catch (e: RuntimeException) {
            Timber.i("Cannot process push payload. ${e.message}")
        }

        return handled
    }

    fun isConversationPush(data: Map<String, String>): Boolean {
        return BeaconNotification.isConversation(data)
    }
}
