package app.attachments

import android.net.Uri
import app.model.Attachment

class ResolveUrisToAttachmentUseCase(private val attachmentManager: AttachmentManager) {
    fun resolveUris(uris: List<String>): List<Attachment> =
        uris.map { Attachment(it, attachmentManager.resolveDocumentFile(Uri.parse(it))) }
}
