package app.conversation

import app.beacon.remote.BeaconApiService
import app.model.Attachment

/**
 * Uploads the attachments one after the other and gives their ids.
 */
internal class AttachmentUploaderUseCase(private val apiClient: BeaconApiService) {
    suspend fun upload(attachments: List<Attachment>): List<String> = attachments.map { apiClient.uploadAttachment(it) }
}
