/*
 * Holds the contact form as a private ContactFormState loaded once at start and posts a new copy
 * whenever it changes. Attach copies a file locally and adds it under its id, capped at three
 * counting copies still in flight; SaveDraft stores values without posting; a ContactFormAction
 * submits the form with its attachments.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.net.Uri
import app.attachments.AttachmentUploader
import app.contact.ContactFormAction
import app.contact.ContactFormResult
import app.contact.ContactFormState
import app.contact.ContactFormStateBuilder
import app.contact.ContactFormSubmitter
import app.contact.PreFilledFormSaver
import app.model.ContactFormValues
import app.ui.action.Action
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch
import viewmodel.Reducer

/**
 * The contact form: loaded with its draft, up to three attachments added, the draft saved, and sent.
 */
internal class SendMessageReducer(
    private val contactFormStateBuilder: ContactFormStateBuilder,
    private val contactFormSubmitter: ContactFormSubmitter,
    private val preFilledFormSaver: PreFilledFormSaver,
    private val attachmentUploader: AttachmentUploader
) : Reducer() {

    data class Attach(val uri: Uri) : Action
    data class SaveDraft(val values: ContactFormValues) : Action
    data class AttachmentError(val message: String?)

    private lateinit var form: ContactFormState
    /**
     * Counts Attach coroutines that passed the limit check but haven't finished, so files attached
     * at the same time can't push the total past three.
     */
    private val pendingAttachments = AtomicInteger()

    init {
        scope.launch {
            form = contactFormStateBuilder.loadFormState()
            postState(form)
        }
    }

    override fun reduce(action: Action) {
        when (action) {
            is Attach -> scope.launch {
                // Example: two attachments and none pending gives 2 + 0 < 3, so this one goes
                // ahead and pending becomes 1; a second Attach meanwhile sees 2 + 1 = 3 and is
                // dropped after undoing its increment.
                if (form.attachments.size + pendingAttachments.getAndIncrement() >= 3) {
                    pendingAttachments.decrementAndGet()
                    return@launch
                }
                try {
                    val attachment = attachmentUploader.copyToLocal(action.uri)
                    form = form.copy(attachments = form.attachments + (attachment.id to attachment))
                    postState(form)
                } catch (e: AttachmentUploadException) {
                    postState(AttachmentError(e.message))
                } finally {
                    pendingAttachments.decrementAndGet()
                }
            }
            is SaveDraft -> preFilledFormSaver.saveFormValues(action.values)
            is ContactFormAction -> scope.launch {
                // The sending copy is posted but not kept; only a missing-fields result updates
                // form, and any other result is posted as it is.
                postState(form.copy(isSending = true))
                when (val result = contactFormSubmitter.submit(action, form.attachments.values.toList())) {
                    is ContactFormResult.MissingFields -> postState(form.copy(missingFields = result.missingFields).also { form = it })
                    else -> postState(result)
                }
            }
        }
    }
}
