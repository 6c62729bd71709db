/*
 * Assembles the initial contact form state from the datastore and the API. `loadFormState` fetches
 * agents and picks the saved form, a stored draft before a configured pre-fill. It resolves that
 * form's attachment URIs into a capped map and fetches custom fields, hiding the ones already
 * answered by pre-filled values unless the datastore says to show them. The result always starts
 * with no missing fields and not sending.
 */
package app.contact

import app.attachments.ResolveUrisToAttachmentUseCase
import app.model.AgentMapper
import app.model.Attachment
import app.model.MissingFieldsDefaults
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import network.BeaconApiService

internal class ContactFormStateBuilder(
    private val datastore: BeaconDatastore,
    private val repository: BeaconApiService,
    private val resolveUrisToAttachmentUseCase: ResolveUrisToAttachmentUseCase
) {

    /**
     * Picks the form to restore. A non-empty draft wins over a non-empty configured pre-fill, so
     * edits the user saved are not replaced by the host's defaults.
     */
    private fun currentPreFilledForm(): PreFilledForm {
        return when {
            datastore.contactFormDraft != EMPTY_PREFILLED_FORM -> datastore.contactFormDraft
            datastore.preFilledForm != EMPTY_PREFILLED_FORM -> datastore.preFilledForm
            else -> EMPTY_PREFILLED_FORM
        }
    }

    private suspend fun fetchCustomFields(prefilledCustomFieldValues: Map<Int, String>): List<CustomField> {
        val customFields = repository.getCustomFields()

        // When pre-filled fields should be shown, the API list is returned untouched and
        // pre-filled values do not hide anything.
        return if (datastore.showPrefilledCustomFields) {
            customFields
        } else {
            applyPrefilledValues(customFields, prefilledCustomFieldValues)
        }
    }

    /**
     * Keeps every field and its order. Fields whose pre-filled value passes
     * `isValidPrefilledValue` get `hidden` set to true on the same objects the API returned.
     */
    private fun applyPrefilledValues(
        customFields: List<CustomField>,
        prefilledCustomFieldValues: Map<Int, String>
    ): List<CustomField> {
        val filteredCustomFields = ArrayList<CustomField>(customFields.size)
        for (customField in customFields) {
            if (customField.isValidPrefilledValue(prefilledCustomFieldValues)) {
                customField.hidden = true
            }
            filteredCustomFields.add(customField)
        }
        return filteredCustomFields
    }

    private fun buildAttachmentMap(preFill: PreFilledForm): Map<String, Attachment> {
        // A `LinkedHashMap` keeps the resolved order, and a later attachment with the same id
        // replaces an earlier one.
        val attachments = LinkedHashMap<String, Attachment>()
        if (preFill.attachments.isNotEmpty()) {
            val resolvedAttachments = resolveUrisToAttachmentUseCase.resolveUris(preFill.attachments)
            // The index counts every resolved item, so a skipped large file still uses a slot. For
            // sizes 5 MB, 12 MB, 1 MB and 2 MB, only the first and third are kept.
            for ((index, attachment) in resolvedAttachments.withIndex()) {
                // Only the first three attachments, each smaller than 10,000,000 bytes, are kept
                if (index < 3 && attachment.size < 10000000L) {
                    attachments[attachment.id] = attachment
                }
            }
        }
        return attachments
    }

    /**
     * Agents are fetched first. An exception from either API call propagates to the caller, and no
     * state is built.
     */
    suspend fun loadFormState(): ContactFormState {
        val agents = AgentMapper.map(repository.getAgents())
        val preFilledForm = currentPreFilledForm()
        val attachments = buildAttachmentMap(preFilledForm)
        val customFields = fetchCustomFields(preFilledForm.customFieldValues)
        val contactFormOptions = datastore.contactFormOptions
        val missingFields = MissingFieldsDefaults.none()
        val isVisitor = datastore.isVisitor

        return ContactFormState(
            agents = agents,
            customFields = customFields,
            contactFormOptions = contactFormOptions,
            attachments = attachments,
            missingFields = missingFields,
            isSending = false,
            existingPreFilledForm = preFilledForm,
            isVisitor = isVisitor
        )
    }
}
