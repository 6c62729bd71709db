package app.conversation

import app.beacon.remote.BeaconApiService
import app.contact.ContactFormAction
import app.contact.ContactFormResult
import app.model.SendMessageResponse
import com.melvinia.beacon.BeaconDatastore
import retrofit2.HttpException

class CreateChatException(val details: Details) : Exception() {
    data class Details(val errors: List<String>)
}

/**
 * Creates the conversation from the sent form; a refused form (4xx) is a CreateChatException.
 */
internal class CreateChatUseCase(private val apiClient: BeaconApiService, private val datastore: BeaconDatastore) {
    suspend fun create(action: ContactFormAction): SendMessageResponse = try {
        val values = action.values
        ContactFormResult.Created(apiClient.createConversation(values, values.customFields.values.toList(), emptyList(), datastore.sessionAttributes))
    } catch (e: HttpException) {
        if (e.code() in 400..499) throw CreateChatException(CreateChatException.Details(listOf(e.message()))) else throw e
    }
}
