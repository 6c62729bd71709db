package chat.model

import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import java.io.Serializable

/**
 * A person in the chat as the screen shows them: the author of a transcript item, or the agent
 * assigned to the chat (header and rating view).
 */
data class AssignedAgent(
    val name: String,
    val firstName: String?,
    val initials: String,
    val photoUrl: String?,
    val authorType: AuthorType
) : Serializable {

    fun isCustomer(): Boolean = authorType == AuthorType.customer

    /** An agent or the system (help bot, line items). */
    fun isNotCustomer(): Boolean = !isCustomer()
}
