/*
 * The customer is rebuilt from BeaconDatastore on each call, so edits to the name, email or avatar
 * show up at once. The agent is held only in memory and stays null until a caller sets it.
 */
package chat.sync

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.remote.chat.AuthorType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.presentation.extensions.initials

/** The chat's people: the customer using this device, and the agent assigned to the chat. */
internal class ChatRepository(private val beaconDatastore: BeaconDatastore) {

    var assignedAgent: UserApi? = null
        private set

    fun fetchUser(): UserApi {
        // A blank name falls back to the email; for example, a name of "  " makes the email the
        // display name and the source of the initials.
        val name = beaconDatastore.name?.takeIf { it.isNotBlank() } ?: beaconDatastore.email
        return UserApi(
            id = CUSTOMER_ID,
            authorType = AuthorType.customer,
            displayName = name,
            initials = name.initials(),
            profilePicture = beaconDatastore.avatar.orEmpty()
        )
    }

    fun setAssignedAgent(agent: UserApi?) {
        assignedAgent = agent
    }

    private companion object {
        /**
         * The customer always has the fixed id 0.
         */
        const val CUSTOMER_ID = 0L
    }
}
