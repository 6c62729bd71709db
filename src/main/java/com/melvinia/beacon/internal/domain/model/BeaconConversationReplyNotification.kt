package com.melvinia.beacon.internal.domain.model

/**
 * An agent's reply to a conversation, as its push gives it.
 */
data class BeaconConversationReplyNotification(
    val conversationId: String,
    val title: String?,
    val body: String,
    val agentName: String?,
    val agentPhotoUrl: String?,
) {
    companion object {
        /** Reads a conversation push; a payload without its conversation id or text throws. */
        fun from(data: Map<String, String>) = BeaconConversationReplyNotification(
            conversationId = requireNotNull(data["conversationId"]) { "No conversation id" },
            title = data["title"],
            body = requireNotNull(data["body"]) { "No reply text" },
            agentName = data["agentName"],
            agentPhotoUrl = data["agentPhotoUrl"],
        )
    }
}
