package chat.sync2

import app.chat.ChatMessageSender
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.common.extensions.isValidEmail

/**
 * Checks the email a visitor gives when the chat asks for one, and keeps a valid one as the
 * visitor's address.
 */
internal class ChatEventHandler(
    private val beaconDatastore: BeaconDatastore,
    chatMessageSender: ChatMessageSender
) {
    enum class Result { Valid, Invalid }

    fun validate(email: String): Result {
        val address = email.trim()
        if (!address.isValidEmail()) return Result.Invalid
        beaconDatastore.email = address
        return Result.Valid
    }
}
