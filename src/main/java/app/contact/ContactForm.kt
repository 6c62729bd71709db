package app.contact

import app.model.Attachment
import app.model.ContactFormValues
import app.model.MissingFields
import app.model.SendMessageResponse
import app.ui.action.Action
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.model.PreFilledForm

data class ContactFormState(
    val agents: List<BeaconAgent>,
    val customFields: List<CustomField>,
    val contactFormOptions: ContactFormConfigApi,
    val attachments: Map<String, Attachment>,
    val missingFields: MissingFields,
    val isSending: Boolean,
    val existingPreFilledForm: PreFilledForm,
    val isVisitor: Boolean
)

/**
 * Send the form with these values.
 */
data class ContactFormAction(val values: ContactFormValues) : Action

sealed class ContactFormResult : SendMessageResponse {
    data class Created(val conversationId: String) : ContactFormResult()
    data class MissingFields(val missingFields: app.model.MissingFields) : ContactFormResult()
    data class Error(val errors: List<String>) : ContactFormResult()
    data class Failure(val throwable: Throwable) : ContactFormResult()
}
