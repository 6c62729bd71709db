package chat.sync

import com.melvinia.beacon.internal.data.local.db.AuthorDB
import com.melvinia.beacon.internal.data.local.db.AuthorDao
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/** Keeps the people who wrote the chat's events, as they were last seen, for the transcript to show. */
internal class ChatTimeSource(private val authorDao: AuthorDao) {

    suspend fun syncTime(author: UserApi) {
        authorDao.upsert(AuthorDB(author.id, author.authorType, author.displayName, author.initials, author.profilePicture))
    }
}
