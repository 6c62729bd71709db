package com.melvinia.beacon.internal.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The chat's local store: events, their authors, attachments and unfurled media. Removing a
 * chat's data is Room's [clearAllTables] (blocking: call it off the main thread).
 */
@Database(
    entities = [ChatEventDB::class, AuthorDB::class, AttachmentDB::class, UnfurledMediaDB::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(ChatDbConverters::class)
abstract class ChatDatabase : RoomDatabase() {

    abstract fun chatEventDao(): ChatEventDao

    abstract fun attachmentDao(): AttachmentDao

    abstract fun unfurledMediaDao(): UnfurledMediaDao

    abstract fun authorDao(): AuthorDao

    companion object {
        const val NAME = "beacon_chat.db"

        /** Opens the chat database file [NAME] of the app. */
        fun build(context: Context): ChatDatabase =
            Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, NAME).build()
    }
}
