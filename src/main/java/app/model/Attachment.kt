package app.model

import android.net.Uri
import app.files.AttachmentDocument
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * A local copy of a picked file, kept until the form or reply that carries it is sent.
 */
data class Attachment(val originalUri: String, val fileInfo: AttachmentDocument) {
    val id: String get() = originalUri
    val originalUriAsUri: Uri get() = Uri.parse(originalUri)
    val size: Long get() = fileInfo.length()

    fun getMimeType() = fileInfo.type
}

data class ContactFormValues(
    val subject: String,
    val email: String,
    val message: String,
    var attachments: List<String> = emptyList(),
    val name: String = "",
    val customFields: Map<CustomField, CustomFieldValue> = emptyMap()
) {
    val customFieldValues: Map<Int, String> get() = customFields.entries.associate { it.key.id to it.value.value }
}
