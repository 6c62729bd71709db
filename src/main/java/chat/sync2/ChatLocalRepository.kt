package chat.sync2

import app.attachments.AttachmentUploader
import app.chat.ChatStateViewModel
import chat.sync.ChatDatastore
import com.melvinia.beacon.internal.data.local.db.ChatDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Removes an ended chat's data from this device: its events and its session. */
internal class ChatLocalRepository(
    private val datastore: ChatDatastore,
    private val chatDatabase: ChatDatabase,
    attachmentUploader: AttachmentUploader
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        chatDatabase.clearAllTables()
        datastore.clear()
    }
}
