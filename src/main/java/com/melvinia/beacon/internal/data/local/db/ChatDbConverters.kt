/*
 * Lets Room store the chat enums as their constant names and uris as their string form, each pair
 * of methods converting one way and back.
 */
package com.melvinia.beacon.internal.data.local.db

import android.net.Uri
import androidx.room.TypeConverter
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Column conversions for [ChatDatabase]: the chat enums are stored by name, uris as strings.
 */
class ChatDbConverters {

    @TypeConverter
    fun fromEventStatus(status: ChatEventStatus): String = status.name

    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, so renaming or
     * removing a constant breaks reading rows stored under the old name.
     */
    @TypeConverter
    fun toEventStatus(name: String): ChatEventStatus = ChatEventStatus.valueOf(name)

    @TypeConverter
    fun fromEventType(type: ChatEventType): String = type.name

    @TypeConverter
    fun toEventType(name: String): ChatEventType = ChatEventType.valueOf(name)

    @TypeConverter
    fun fromAuthorType(type: AuthorType): String = type.name

    @TypeConverter
    fun toAuthorType(name: String): AuthorType = AuthorType.valueOf(name)

    @TypeConverter
    fun fromUri(uri: Uri?): String? = uri?.toString()

    /**
     * Null passes through both ways, so a missing uri stays a null column.
     */
    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let(Uri::parse)
}
