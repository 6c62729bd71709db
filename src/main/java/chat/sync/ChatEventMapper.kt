/*
 * Holds no state, so one instance can be shared. Stored events keep their time as epoch
 * milliseconds, while API events carry it as an ISO-8601 string. Both author paths build their
 * AssignedAgent through the same private helper.
 */
package chat.sync

import chat.model.AssignedAgent
import com.melvinia.beacon.internal.data.local.db.AttachmentDB
import com.melvinia.beacon.internal.data.local.db.AuthorDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDB
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ThumbnailUrl
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import java.time.Instant

/** Converts chat events and people between the chat API, the local store and the screen. */
internal class ChatEventMapper {

    /**
     * The status comes from the caller, not from the API event. A missing createdAt falls back to
     * the current time; a malformed one makes Instant.parse throw. For example,
     * "1970-01-01T00:00:01Z" is stored as 1000. A missing user leaves authorId null.
     */
    fun toChatEventDB(event: ChatEventApi, status: ChatEventStatus) = ChatEventDB(
        id = event.id,
        body = event.body,
        createdAt = event.createdAt?.let { Instant.parse(it).toEpochMilli() } ?: System.currentTimeMillis(),
        type = event.type,
        status = status,
        authorId = event.user?.id
    )

    /**
     * Rebuilds the API shape from a stored event, its author and its files. Stored time 1000
     * becomes "1970-01-01T00:00:01Z", and a missing author gives a null user.
     */
    fun toChatEventApi(event: ChatEventDao.EventFull) = ChatEventApi(
        id = event.event.id,
        type = event.event.type,
        body = event.event.body,
        user = event.author?.let { UserApi(it.id, it.type, it.name, it.initials, it.photo) },
        attachments = event.attachments.map {
            // A missing url or MIME type becomes an empty string, and a missing size becomes 0.
            ChatAttachmentApi(it.id, it.name, it.url.orEmpty(), it.size ?: 0, it.mimeType.orEmpty(), ThumbnailUrl(it.thumbnailUrl), it.localUri)
        },
        createdAt = Instant.ofEpochMilli(event.event.createdAt).toString()
    )

    /**
     * The file is stored under its event's id, with its fields passed in the row's positional
     * order.
     */
    fun toAttachmentDB(eventId: String, attachment: ChatAttachmentApi) = AttachmentDB(
        attachment.id, eventId, attachment.name, attachment.url, attachment.size, attachment.type, attachment.thumbnail.url, attachment.localUri
    )

    /**
     * The two nulls are columns that the API's link preview does not fill.
     */
    fun toUnfurledMediaDB(eventId: String, media: UnfurledMediaApi) = UnfurledMediaDB(
        media.id, eventId, null, media.url, media.title, media.description, null
    )

    /**
     * An API user goes through the same helper as a stored author, so both shapes produce the same
     * person.
     */
    fun mapAgent(user: UserApi) = agent(user.displayName, user.initials, user.profilePicture, user.authorType)

    /** The author as the transcript shows them; line items have none and show as the system's. */
    fun mapAuthor(author: AuthorDB?) =
        agent(author?.name, author?.initials, author?.photo, author?.type ?: AuthorType.system)

    /**
     * firstName is the name up to its first space: "Anna Lee" gives "Anna", and a name with no
     * space is its own first name. A null name gives an empty name and a null firstName. An empty
     * photo becomes null, just like a missing one.
     */
    private fun agent(name: String?, initials: String?, photo: String?, type: AuthorType) = AssignedAgent(
        name = name.orEmpty(),
        firstName = name?.substringBefore(' '),
        initials = initials.orEmpty(),
        photoUrl = photo?.takeIf { it.isNotEmpty() },
        authorType = type
    )
}
