package app.model

import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * What a send gives back: a contact form result, or a reply's result.
 */
interface SendMessageResponse

/**
 * Something the conversation screen reacts to.
 */
interface ConversationEvent

/**
 * The form's fields that must be filled before it is sent.
 */
data class MissingFields(
    val name: Boolean = false,
    val subject: Boolean = false,
    val message: Boolean = false,
    val email: Boolean = false,
    val customFields: List<CustomField> = emptyList()
) {
    fun isValid() = !name && !subject && !message && !email && customFields.isEmpty()
}

object MissingFieldsDefaults {
    fun none() = MissingFields()
}

/**
 * The agents the contact form shows, as the API gives them.
 */
object AgentMapper {
    fun map(agents: List<BeaconAgent>) = agents
}
