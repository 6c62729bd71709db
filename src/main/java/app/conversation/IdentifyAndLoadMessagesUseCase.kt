/*
 * Checks an email address, stores a usable one in the datastore, then loads conversations and
 * returns the loader's result.
 */
package app.conversation

import app.contact.ConversationsLoader
import app.util.isEmailValid
import com.melvinia.beacon.BeaconDatastore
import app.email.EmailCheckResult

internal class IdentifyAndLoadMessagesUseCase(
    private val dataStore: BeaconDatastore,
    private val showPreviousMessagesUseCase: ConversationsLoader
) {
    suspend fun loadMessagesForEmail(email: String): EmailCheckResult {
        return when {
            // Blank is checked first, so whitespace-only input yields EmptyEmail rather than
            // InvalidEmail.
            email.isBlank() -> EmailCheckResult.EmptyEmail
            !email.isEmailValid() -> EmailCheckResult.InvalidEmail
            else -> {
                setEmailAndLoadMessages(email)
            }
        }
    }

    private suspend fun setEmailAndLoadMessages(email: String): EmailCheckResult {
        // The email is stored before loading because the loader takes no arguments. A rejected
        // email never overwrites the stored one.
        dataStore.email = email
        return showPreviousMessagesUseCase.loadConversations()
    }
}
