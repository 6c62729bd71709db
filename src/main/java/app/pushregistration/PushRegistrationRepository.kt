/*
 * Registers the device push token with the remote service and keeps the registered flag in
 * BeaconDatastore. subscribeToConversation registers the token first when needed. It then asks the
 * service about the conversation, but only once registration has succeeded and the id is not
 * blank. All failures in subscribeToConversation are logged and swallowed, while registerPushToken
 * logs and then rethrows.
 */
package app.pushregistration

import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore
import pushnotification.PushRegistrar
import retrofit2.HttpException
import timber.log.Timber

internal class PushRegistrationRepository(
    private val apiClient: BeaconApiService,
    private val datastore: BeaconDatastore
) : PushRegistrar {

    private fun canSubscribeToConversation(convoId: String): Boolean =
        datastore.pushTokenRegistered && convoId.isNotBlank()

    override suspend fun subscribeToConversation(convoId: String) {
        try {
            if (shouldRegisterPushToken()) {
                registerPushToken()
            }

            // If registration returned false, pushTokenRegistered is still false here, so the
            // existence check is skipped.
            if (!canSubscribeToConversation(convoId)) {
                return
            }

            val isSubscribed = apiClient.checkConversationExists(convoId)
            if (!isSubscribed) {
                Timber.w("Warning, could not be subscribed for push notifications")
            }
        } catch (e: Exception) {
            Timber.e(
                e,
                "Error subscribing: ${e.message}. There will be no push notifications for this convo $convoId"
            )
        }
    }

    override suspend fun registerPushToken() {
        val pushToken = datastore.pushToken
        try {
            val isRegistered = apiClient.registerPushToken(pushToken)

            if (isRegistered.not()) {
                Timber.w("Push Token registration failed. Is your App ID registered with Help Scout?")
            } else {
                // Set only on a true response; after a false response shouldRegisterPushToken
                // stays true, so registration is tried again.
                datastore.pushTokenRegistered = true
            }
        } catch (e: Throwable) {
            if (e is HttpException) {
                when (e.code()) {
                    401 -> Timber.w("Push Token registration failed with Auth Error. Is the user Logged in to the Beacon")
                    404 -> Timber.w("Push Token registration failed with Missing Error. Has a convo been created for this user? if not the user's record may not be saved.")
                    else -> Timber.e(e, "Http Error when registering the Push Token")
                }
            } else {
                Timber.e(e, "Error when registering the Push Token")
            }
            // When called from subscribeToConversation, the rethrown error is logged a second time
            // by its catch, and the existence check is skipped.
            throw e
        }
    }

    override fun shouldRegisterPushToken(): Boolean {
        return datastore.run {
            userHasEmail() && pushToken.isNotEmpty() && !pushTokenRegistered
        }
    }
}
