package com.melvinia.beacon.internal.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melvinia.beacon.internal.data.remote.chat.AuthorType

/**
 * A chat event's author (the customer, an agent or the help bot), one row per user id; events
 * point at it through [ChatEventDB.authorId].
 */
@Entity(tableName = "chat_author")
data class AuthorDB(
    @PrimaryKey val id: Long,
    val type: AuthorType,
    val name: String?,
    val initials: String?,
    val photo: String?
)
