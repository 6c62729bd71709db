package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Writes the attachments of chat events; they are read with their event ([ChatEventDao.EventFull]). */
@Dao
interface AttachmentDao {

    /** Stores the attachment, replacing a stored one with the same id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachment(attachment: AttachmentDB)

    @Query("UPDATE chat_attachment SET localUri = :localUri WHERE id = :id")
    suspend fun updateLocalUri(id: String, localUri: Uri?)

    @Query("DELETE FROM chat_attachment WHERE id = :id")
    suspend fun delete(id: String)
}
