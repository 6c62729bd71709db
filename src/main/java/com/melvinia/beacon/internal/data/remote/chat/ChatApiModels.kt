package com.melvinia.beacon.internal.data.remote.chat

import android.net.Uri
import com.melvinia.beacon.internal.domain.model.TimelineEvent

/**
 * A person in a chat: the customer, an agent, or the help bot (system). The id is the chat
 * server's; displayName may be null, and callers fall back to a default name then.
 */
data class UserApi(
    val id: Long,
    val authorType: AuthorType,
    val displayName: String?,
    val initials: String?,
    val profilePicture: String?
)

/** The small preview of an image attachment, when the server has one. */
data class ThumbnailUrl(val url: String? = null)

/**
 * A file in a chat event. url is where the server serves it ("" until uploaded); localUri is the
 * file on this device, never sent nor read from the server.
 */
data class ChatAttachmentApi(
    val id: String,
    val name: String?,
    val url: String,
    val size: Long,
    val type: String,
    val thumbnail: ThumbnailUrl = ThumbnailUrl(),
    @Transient val localUri: Uri? = null
)

/** A preview of a link in a message: its address, title and description. */
data class UnfurledMediaApi(
    val id: String,
    val url: String,
    val title: String? = null,
    val description: String? = null
)

/**
 * One event of a chat's transcript: a message (with its attachments and link previews), a line
 * item or a typing mark. createdAt is the server's time (ISO-8601), null for an event made here
 * and not yet sent.
 */
data class ChatEventApi(
    val id: String,
    val type: ChatEventType,
    val body: String?,
    val user: UserApi?,
    val attachments: List<ChatAttachmentApi>? = emptyList(),
    val unfurledMedia: List<UnfurledMediaApi>? = emptyList(),
    val createdAt: String? = null
)

/** Why a chat ended. */
@Suppress("EnumEntryName")
enum class ChatEndReason {
    /** The customer ended it here. */
    customer,
    /** The assigned agent ended it. */
    agent,
    /** It was closed for inactivity: nobody took it, or the customer stopped answering. */
    inactivity
}

/**
 * A chat as the server has it now: the customer, the assigned agent (null while waiting for one),
 * whether that agent is typing, and, once it is over, why it ended.
 */
data class ChatEnvelopeApi(
    val id: String,
    val subject: String = "",
    val customer: UserApi? = null,
    val assignedAgent: UserApi? = null,
    val agentTyping: Boolean = false,
    val endReason: ChatEndReason? = null,
    val createdAt: String? = null
) {
    val isEnded: Boolean
        get() = endReason != null
}

/** The body that starts a chat. */
data class ChatStartBodyApi(
    val id: String,
    val subject: String,
    val email: String,
    val name: String?,
    val timeline: List<TimelineEvent>,
    val deviceId: String,
    val sessionAttributes: Map<String, String>
)

/** The body of a message the customer sends. */
data class ChatMessageBodyApi(val id: String, val body: String?)

/** A page of chat events. */
data class ChatEventsApi(val items: List<ChatEventApi> = emptyList())

/** Whether the customer is typing. */
data class ChatTypingBodyApi(val typing: Boolean)
