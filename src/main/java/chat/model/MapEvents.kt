package chat.model

import chat.sync.ChatEventMapper
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus

/**
 * The stored events as the transcript's items, oldest first: an event's text, then each of its
 * files, then its link previews. Each item knows whether its neighbours have the same author.
 */
internal fun mapEvents(events: List<ChatEventDao.EventFull>, mapper: ChatEventMapper): List<ChatEvent> {
    val items = events.flatMap { full ->
        val author = mapper.mapAuthor(full.author)
        val event = full.event
        val text = if (!event.body.isNullOrEmpty() || full.attachments.isEmpty()) {
            listOf { previous: Boolean, next: Boolean -> MessageEvent(event.id, event.type, author, event.body.orEmpty(), event.status, previous, next) }
        } else {
            emptyList()
        }
        // A customer's file is retried by its event's id, so a file alone in its event takes that id.
        val files = full.attachments.map { file ->
            { previous: Boolean, next: Boolean ->
                AttachmentUiModel(
                    if (full.attachments.size == 1) event.id else file.id, author, file.name.orEmpty(), file.url.orEmpty(),
                    file.mimeType.orEmpty(), file.localUri?.toString(), event.status, ChatAttachmentStatus.Available, previous, next
                )
            }
        }
        val media = full.unfurledMedia.map { link ->
            { previous: Boolean, next: Boolean -> UnfurledMediaEvent(link.id, author, link.title.orEmpty(), link.description.orEmpty(), previous, next) }
        }
        (text + files + media).map { author to it }
    }
    return items.mapIndexed { index, (author, item) ->
        item(index > 0 && items[index - 1].first == author, index < items.lastIndex && items[index + 1].first == author)
    }
}
