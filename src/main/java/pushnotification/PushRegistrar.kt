/*
 * Push setup contract: conversation subscription, token registration, and whether registration is
 * due.
 */
package pushnotification

interface PushRegistrar {
    suspend fun subscribeToConversation(convoId: String)

    suspend fun registerPushToken()

    fun shouldRegisterPushToken(): Boolean
}
