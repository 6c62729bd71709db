package com.melvinia.beacon.internal.data.local.db

import androidx.room.Dao
import androidx.room.Upsert

/** Writes the unfurled media of chat events; they are read with their event ([ChatEventDao.EventFull]). */
@Dao
interface UnfurledMediaDao {

    @Upsert
    suspend fun upsert(media: UnfurledMediaDB)
}
