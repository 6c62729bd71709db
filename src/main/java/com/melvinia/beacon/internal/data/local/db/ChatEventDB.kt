package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * One event of the chat's transcript as stored on the device. [createdAt] and [lastModified] are
 * epoch milliseconds; [authorId] is the id of an [AuthorDB] row (null when the author is unknown).
 */
@Entity(
    tableName = "chat_event",
    indices = [Index("authorId"), Index("status")]
)
data class ChatEventDB(
    @PrimaryKey val id: String,
    val body: String?,
    val createdAt: Long,
    val type: ChatEventType,
    val status: ChatEventStatus,
    val authorId: Long?,
    val lastModified: Long = System.currentTimeMillis()
)
