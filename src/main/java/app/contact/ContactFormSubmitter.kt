/*
 * Validates and sends a contact form. `submit` checks required fields and returns the missing ones
 * without side effects. It then stores the user's email and name, uploads the added attachments,
 * and replaces the form's attachment list with the upload result before creating the conversation.
 * The saved draft and uploaded-attachment state are cleared only when a conversation is created.
 * Failures become result values, except coroutine cancellation.
 */
package app.contact

import app.attachments.AttachmentUploader
import app.conversation.AttachmentUploaderUseCase
import app.conversation.CreateChatException
import app.conversation.CreateChatUseCase
import app.model.Attachment
import app.model.ContactFormValues
import app.model.MissingFields
import app.model.SendMessageResponse
import app.util.isEmailValid
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.emptyCustomFieldValue
import kotlin.coroutines.cancellation.CancellationException

internal class ContactFormSubmitter(
    private val datastore: BeaconDatastore,
    private val createConversation: CreateChatUseCase,
    private val attachmentUploader: AttachmentUploaderUseCase,
    private val attachmentHelper: AttachmentUploader
) {

    private suspend fun uploadAttachments(addedAttachments: List<Attachment>): List<String> = attachmentUploader.upload(addedAttachments)
    /**
     * Clears the stored draft so the next form load no longer restores it, then cleans up the
     * attachment helper.
     */
    private suspend fun clearDraft() {
        datastore.clearContactFormDraft()
        attachmentHelper.cleanup()
    }

    /**
     * Despite the name, returns the required fields that are unfilled, meaning their value is the
     * empty marker or blank, in the map's iteration order.
     */
    private fun getFilledCustomFields(fields: Map<CustomField, CustomFieldValue>): List<CustomField> {
        val requiredCustomFields = LinkedHashMap<CustomField, CustomFieldValue>()
        for (customField in fields) {
            val invalidCustomField = customField.value == emptyCustomFieldValue || customField.value.value.isBlank()
            if (invalidCustomField && customField.key.required) {
                requiredCustomFields[customField.key] = customField.value
            }
        }

        return requiredCustomFields.keys.toList()
    }

    private data class FormValidationResult(val isValid: Boolean, val missingFields: MissingFields)

    private fun validateForm(contactFormConfigApi: ContactFormConfigApi, formFieldValues: ContactFormValues): FormValidationResult {
        val missingCustomFields = getFilledCustomFields(formFieldValues.customFields)
        val name = datastore.name.orEmpty()
        /**
         * The name is required only if none is stored yet, the form shows a name field, and the
         * entered name is blank. Message is required always, and email only for visitors.
         */
        val shouldNameBeRequired = name.isEmpty() && contactFormConfigApi.showName && formFieldValues.name.isBlank()
        val shouldSubjectBeRequired = contactFormConfigApi.showSubject && formFieldValues.subject.isBlank()
        val shouldMessageBeRequired = formFieldValues.message.isBlank()
        val shouldEmailBeRequired = datastore.isVisitor && !formFieldValues.email.isEmailValid()

        val newMissingFields = MissingFields(
            name = shouldNameBeRequired,
            subject = shouldSubjectBeRequired,
            message = shouldMessageBeRequired,
            email = shouldEmailBeRequired,
            customFields = missingCustomFields
        )

        return FormValidationResult(newMissingFields.isValid(), newMissingFields)
    }

    /**
     * Visitors may have both email and name stored. Other users only get the name updated.
     */
    private fun updateVisitorDetails(email: String, name: String, isValidEmail: Boolean, isValidName: Boolean) {
        if (datastore.isVisitor) {
            if (isValidEmail) datastore.email = email

            if (isValidName) datastore.name = name
        } else if (isValidName) {
            datastore.name = name
        }
    }

    suspend fun submit(action: ContactFormAction, addedAttachments: List<Attachment>): SendMessageResponse {
        val validation = validateForm(datastore.contactFormOptions, action.values)

        // Returns before anything is stored or uploaded.
        if (!validation.isValid) {
            return ContactFormResult.MissingFields(validation.missingFields)
        }

        return try {
            // A name already in the datastore takes precedence over the typed one.
            val name = datastore.name.orEmpty()
            updateVisitorDetails(
                email = action.values.email,
                name = if (name.isEmpty()) action.values.name else name,
                isValidEmail = !validation.missingFields.email,
                isValidName = !validation.missingFields.name
            )
            // Runs after the details are stored, so a failed upload still leaves the new email and
            // name saved.
            action.values.attachments = uploadAttachments(addedAttachments)

            val response = createConversation.create(action)
            if (response is ContactFormResult.Created) clearDraft()

            response
        } catch (e: CreateChatException) {
            ContactFormResult.Error(e.details.errors)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ContactFormResult.Failure(e)
        }
    }
}
