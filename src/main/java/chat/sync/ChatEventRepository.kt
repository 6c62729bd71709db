/*
 * Keeps chat events in a local database in step with the remote chat API by mapping each event to
 * a DB row, upserting it, and storing its attachments and unfurled media alongside. Outgoing
 * events pass through sendEvent, which posts a plain message or uploads the first attachment, then
 * records SENT, or FAILED on any error. Saving attachments or unfurled media also bumps the
 * event's last-modified mark. Status values steer the flow: TO_UPLOAD and FAILED trigger a send on
 * enqueue, while WAITING_CHAT_CREATION and SUBJECT rows are read back for later handling.
 */
package chat.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.melvinia.beacon.internal.data.local.db.AttachmentDao
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.local.db.UnfurledMediaDao
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UnfurledMediaApi
import timber.log.Timber

internal class ChatEventRepository(
    private val chatApiClient: ChatApiClient,
    private val chatDatastore: ChatDatastore,
    private val eventDao: ChatEventDao,
    private val attachmentDao: AttachmentDao,
    private val unfurledMediaDao: UnfurledMediaDao,
    private val userRepository: ChatTimeSource,
    private val mapper: ChatEventMapper
) {

    fun observeChatEvents(): LiveData<List<ChatEventDao.EventFull>> {
        // Observers get a new list only when the joined result differs from the last one, not on
        // every write to the underlying tables.
        return Transformations.distinctUntilChanged(
            eventDao.observeChatEventsWithAuthor()
        )
    }

    suspend fun replaceEvent(event: ChatEventApi, status: ChatEventStatus, oldId: String) {
        val eventDB = mapper.toChatEventDB(event, status)

        // Updates the row found by oldId in place, giving it the id, body and status of the given
        // event. When that row was deleted meanwhile, the event is stored as a new row.
        if (eventDao.updateIsTypingEvent(
            eventDB.id, eventDB.body, eventDB.createdAt, eventDB.type, eventDB.status, oldId
        ) == 0) storeEvent(event, status)
        // Runs whether the row was updated in place or stored anew, saving the event's attachments
        // under its new id and marking it modified.
        uploadAttachments(event)
    }

    suspend fun enqueueEvent(event: ChatEventApi, status: ChatEventStatus) {
        storeEvent(event, status)
        // Only TO_UPLOAD or FAILED events are sent, so a FAILED event can be retried through here;
        // a RECEIVED event, for example, is stored and nothing more.
        if (!needsUpload(status)) return
        sendEvent(event)
    }

    suspend fun updateAuthor(eventId: String, userId: Long): Int {
        return eventDao.updateAuthor(eventId, userId)
    }

    suspend fun deleteEvent(id: String) {
        eventDao.deleteEvent(id)
    }

    suspend fun countRemoteMessageEvents(): Int {
        return eventDao.countRemoteMessageEvents()
    }

    suspend fun storeEvent(event: ChatEventApi, status: ChatEventStatus) {
        // The user's time is synced before the row is written, for every event that carries a
        // non-null user.
        event.user?.let {
            userRepository.syncTime(it)
        }

        val eventDB = mapper.toChatEventDB(event, status)
        eventDao.upsert(eventDB)

        // Typing-indicator events stop after the row upsert, so their attachments and unfurled
        // media are never saved.
        if (event.type == ChatEventType.isTypingMessage) return

        uploadAttachments(event)
        saveUnfurledMedia(event)
    }

    suspend fun fetchChatEvent(id: String) {
        val event = chatApiClient.getChatEvent(id)
        storeEvent(event, ChatEventStatus.RECEIVED)
    }

    suspend fun deleteAllEvents() {
        eventDao.deleteAllRows()
    }

    suspend fun sendEvent(event: ChatEventApi) {
        try {
            // Only the first attachment is uploaded. With no attachment, the body is posted as a
            // message and the row is marked SENT, while the attachment path stores the server's
            // copy as SENT itself.
            val attachment = event.attachments?.firstOrNull()
            if (attachment != null) {
                uploadAttachment(event.id, attachment)
            } else {
                val sessionToken = chatDatastore.sessionToken()
                chatApiClient.addMessage(sessionToken, event.id, event.body)
                eventDao.updateStatus(event.id, ChatEventStatus.SENT)
            }
        } catch (t: Throwable) {
            // Mark the event as failed before propagating the error
            eventDao.updateStatus(event.id, ChatEventStatus.FAILED)
            throw t
        }
    }

    @Throws(ChatApiThrowable::class)
    suspend fun fetchAllChatEvents(): List<ChatEventApi> {
        return chatApiClient.getAllChatEvents()
    }

    suspend fun containsEvent(id: String): Boolean {
        return eventDao.countWithId(id) > 0
    }

    suspend fun markModified(eventId: String) {
        eventDao.updateLastModified(eventId)
    }

    suspend fun loadWaitingEvents(): List<ChatEventDB> {
        return eventDao.loadChatEventsByStatus(ChatEventStatus.WAITING_CHAT_CREATION)
    }

    suspend fun sendEventWithAuthor(eventId: String) {
        // Rebuilds the API form from the stored row joined with its author, so a row saved earlier
        // can be sent.
        val event = eventDao.getEventWithAuthor(eventId)
        val chatEvent = mapper.toChatEventApi(event)
        sendEvent(chatEvent)
    }

    suspend fun loadFirstSubjectEvent(): ChatEventDB? {
        return eventDao.loadChatEventsByStatus(ChatEventStatus.SUBJECT).firstOrNull()
    }

    @Throws(ChatApiThrowable::class)
    suspend fun sendBeaconClosed() {
        chatApiClient.sendBeaconClosedEvent()
    }

    private suspend fun uploadAttachments(event: ChatEventApi) {
        event.attachments?.takeIf { it.isNotEmpty() }?.let {
            saveAttachments(it, event.id)
        }
    }


    private suspend fun uploadAttachment(
        eventId: String,
        attachmentApi: ChatAttachmentApi
    ) {
        val token = chatDatastore.sessionToken()
        val eventApi = chatApiClient.addAttachment(
            token,
            attachmentApi
        )

        // The server answers with its own event for the attachment. The local attachment and event
        // rows are deleted first, then replaced by that event stored as SENT.
        attachmentDao.delete(attachmentApi.id)
        eventDao.deleteEvent(eventId)

        storeEvent(eventApi, ChatEventStatus.SENT)

        // Copies the local file URI onto the first attachment of the server's event, so the stored
        // row still points at the file on the device.
        eventApi.attachments?.first()?.let {
            attachmentDao.updateLocalUri(it.id, attachmentApi.localUri)
        }
    }

    private suspend fun saveAttachments(
        attachmentsApi: List<ChatAttachmentApi>,
        eventId: String
    ) {
        attachmentsApi
            .map { mapper.toAttachmentDB(eventId, it) }
            .forEach { attachmentDao.insertAttachment(it) }

        // Runs once after all inserts, so the event's last-modified mark changes a single time per
        // batch.
        markModified(eventId)
    }

    private fun needsUpload(status: ChatEventStatus): Boolean {
        // FAILED counts as needing upload, which lets an enqueue of a previously failed event
        // resend it.
        return status == ChatEventStatus.TO_UPLOAD || status == ChatEventStatus.FAILED
    }

    private suspend fun saveUnfurledMedia(event: ChatEventApi) {
        event.unfurledMedia?.takeIf { it.isNotEmpty() }?.let {
            Timber.d("saving unfurledMedia contains " + it.size)
            saveUnfurledMediaList(it, event.id)
        }
    }

    private suspend fun saveUnfurledMediaList(unfurledMediaApi: List<UnfurledMediaApi>, eventId: String) {
        unfurledMediaApi
            .map { mapper.toUnfurledMediaDB(eventId, it) }
            .forEach { unfurledMediaDao.upsert(it) }

        // As with attachments, the event is marked modified once after every media row is
        // upserted.
        markModified(eventId)
    }

}
