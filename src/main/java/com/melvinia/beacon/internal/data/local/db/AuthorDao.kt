package com.melvinia.beacon.internal.data.local.db

import androidx.room.Dao
import androidx.room.Upsert

/** Writes the authors of chat events; they are read with their events ([ChatEventDao.EventFull]). */
@Dao
interface AuthorDao {

    @Upsert
    suspend fun upsert(author: AuthorDB)
}
