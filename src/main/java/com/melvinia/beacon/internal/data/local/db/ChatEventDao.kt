package com.melvinia.beacon.internal.data.local.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Query
import androidx.room.Relation
import androidx.room.Transaction
import androidx.room.Upsert
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Reads and writes the chat's events. The transcript is observed as [EventFull] rows, oldest
 * first. An author has at most one typing event: storing any other event of that author drops
 * the typing one.
 */
@Dao
abstract class ChatEventDao {

    /** An event row with its author (null when not stored), attachments and unfurled media. */
    data class EventFull(
        @Embedded val event: ChatEventDB,
        @Relation(parentColumn = "authorId", entityColumn = "id")
        val author: AuthorDB?,
        @Relation(parentColumn = "id", entityColumn = "eventId")
        val attachments: List<AttachmentDB>,
        @Relation(parentColumn = "id", entityColumn = "eventId")
        val unfurledMedia: List<UnfurledMediaDB>
    )

    @Transaction
    @Query("SELECT * FROM chat_event ORDER BY createdAt, rowid")
    abstract fun observeChatEventsWithAuthor(): LiveData<List<EventFull>>

    @Transaction
    @Query("SELECT * FROM chat_event WHERE id = :eventId")
    abstract suspend fun getEventWithAuthor(eventId: String): EventFull

    @Query("SELECT * FROM chat_event WHERE status = :status ORDER BY createdAt, rowid")
    abstract suspend fun loadChatEventsByStatus(status: ChatEventStatus): List<ChatEventDB>

    /** Inserts the event, or updates the row with its id; the author's earlier typing event goes. */
    @Transaction
    open suspend fun upsert(event: ChatEventDB) {
        event.authorId?.let { deleteEventsOfType(it, ChatEventType.isTypingMessage, event.id) }
        upsertRow(event)
    }

    /** Turns the row [oldId] (a typing event) into the given event in place; gives the rows changed. */
    @Query(
        "UPDATE chat_event SET id = :id, body = :body, createdAt = :createdAt, type = :type, " +
            "status = :status WHERE id = :oldId"
    )
    abstract suspend fun updateIsTypingEvent(
        id: String,
        body: String?,
        createdAt: Long,
        type: ChatEventType,
        status: ChatEventStatus,
        oldId: String
    ): Int

    @Query("UPDATE chat_event SET status = :status WHERE id = :id")
    abstract suspend fun updateStatus(id: String, status: ChatEventStatus)

    /** Returns the number of rows updated (0 when no event has [eventId]). */
    @Query("UPDATE chat_event SET authorId = :userId WHERE id = :eventId")
    abstract suspend fun updateAuthor(eventId: String, userId: Long): Int

    /** Stamps the event as changed now. */
    open suspend fun updateLastModified(eventId: String) {
        setLastModified(eventId, System.currentTimeMillis())
    }

    /** Deletes the event with its attachments and unfurled media. */
    @Query("DELETE FROM chat_event WHERE id = :id")
    abstract suspend fun deleteEvent(id: String)

    /** Deletes every event, with their attachments and unfurled media. */
    @Query("DELETE FROM chat_event")
    abstract suspend fun deleteAllRows()

    /** Counts the messages that are on the server: sent from here or received from it. */
    open suspend fun countRemoteMessageEvents(): Int =
        countEvents(ChatEventType.message, listOf(ChatEventStatus.SENT, ChatEventStatus.RECEIVED))

    @Query("SELECT COUNT(*) FROM chat_event WHERE id = :id")
    abstract suspend fun countWithId(id: String): Int

    @Upsert
    protected abstract suspend fun upsertRow(event: ChatEventDB)

    @Query("DELETE FROM chat_event WHERE authorId = :authorId AND type = :type AND id != :keepId")
    protected abstract suspend fun deleteEventsOfType(authorId: Long, type: ChatEventType, keepId: String)

    @Query("UPDATE chat_event SET lastModified = :lastModified WHERE id = :eventId")
    protected abstract suspend fun setLastModified(eventId: String, lastModified: Long)

    @Query("SELECT COUNT(*) FROM chat_event WHERE type = :type AND status IN (:statuses)")
    protected abstract suspend fun countEvents(type: ChatEventType, statuses: List<ChatEventStatus>): Int
}
