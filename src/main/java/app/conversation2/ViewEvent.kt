/*
 * Defines one-off conversation view events: closing, hiding or dismissing the view, attachment
 * download progress or errors, showing a downloaded file, and opening an article.
 */
package app.conversation2

import app.model.ConversationEvent
import java.io.File

sealed class ViewEvent : ConversationEvent {
    object Closed : ViewEvent()

    object Hidden : ViewEvent()
    object Dismissed : ViewEvent()

    data class DownloadAttachmentError(val fileName: String) : ViewEvent()
    data class DownloadingThreadAttachment(val fileName: String) : ViewEvent()
    data class ShowDownloadedFile(val downloadedFile: File) : ViewEvent()
    data class OpenArticle(val articleId: String) : ViewEvent()
}
