package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A file attached to a chat event. [localUri] is the file on this device (the customer's picked
 * file, or an agent's file once downloaded); [url] is where the server keeps it. The row goes when
 * its event is deleted.
 */
@Entity(
    tableName = "chat_attachment",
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
data class AttachmentDB(
    @PrimaryKey val id: String,
    val eventId: String,
    val name: String?,
    val url: String?,
    val size: Long?,
    val mimeType: String?,
    val thumbnailUrl: String?,
    val localUri: Uri?
)
