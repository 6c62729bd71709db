/*
 * Errors an attachment upload can end in. The size and extension errors carry the rejected
 * document, while the network error carries only a message.
 */
package com.melvinia.beacon.internal.domain.model

import app.files.AttachmentDocument

open class AttachmentUploadException(message: String) : Exception(message)

class FileTooLarge(message: String, val doc: AttachmentDocument) : AttachmentUploadException(message)

class InvalidExtension(message: String, val doc: AttachmentDocument) : AttachmentUploadException(message)

class NetworkException(message: String) : AttachmentUploadException(message)
