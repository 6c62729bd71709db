/*
 * Saves the contact form's values as a draft, but only when they differ from the configured
 * pre-fill.
 */
package app.contact

import app.model.ContactFormValues
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.model.PreFilledForm

class PreFilledFormSaver(private val datastore: BeaconDatastore) {
    fun saveFormValues(formFieldValues: ContactFormValues) {
        val preFilledFormValue =
            PreFilledForm(
                name = formFieldValues.name,
                subject = formFieldValues.subject,
                text = formFieldValues.message,
                attachments = formFieldValues.attachments,
                customFieldValues = formFieldValues.customFieldValues,
                email = formFieldValues.email,
            )

        // When the values match the pre-fill, nothing is written, and any draft already stored
        // stays unchanged.
        if (preFilledFormValue != datastore.preFilledForm) {
            datastore.contactFormDraft = preFilledFormValue
        }
    }
}
