package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A link preview (unfurled media) that the server attached to a chat event. The row goes when
 * its event is deleted.
 */
@Entity(
    tableName = "chat_unfurled_media",
    foreignKeys = [
        ForeignKey(
            entity = ChatEventDB::class,
            parentColumns = ["id"],
            childColumns = ["eventId"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [Index("eventId")]
)
data class UnfurledMediaDB(
    @PrimaryKey val id: String,
    val eventId: String,
    val type: String?,
    val url: String?,
    val title: String?,
    val description: String?,
    val imageUrl: String?
)
