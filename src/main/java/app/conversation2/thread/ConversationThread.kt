package app.conversation2.thread

import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import kotlinx.parcelize.Parcelize

/**
 * One message of a conversation: the user's own (isOwner) or a reply from the team.
 */
@Parcelize
data class ConversationThread(
    val id: String,
    val body: String = "",
    val createdAt: String,
    val isRead: Boolean = true,
    val isOwner: Boolean = false,
    val agent: BeaconAgent? = null,
    val attachments: List<BeaconAttachment> = emptyList()
) : Parcelable {
    val author: ThreadAuthor
        get() = when {
            isOwner -> ThreadAuthor.Owner
            agent != null -> ThreadAuthor.Customer(agent.image, agent.initials, agent.name)
            else -> ThreadAuthor.Unknown
        }
}

sealed class ThreadAuthor {
    object Owner : ThreadAuthor()
    data class Customer(val image: String?, val initials: String, val name: String?) : ThreadAuthor()
    object Unknown : ThreadAuthor()
}
