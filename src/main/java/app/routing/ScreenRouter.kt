/*
 * Decides which screen a Beacon screen selector should open. routeWithSignature stores the
 * signature and loads the cached config. resolveScreen checks chat state, identifies the customer,
 * and maps the selector to a ScreenResult gated by config flags. Config failures and any exception
 * raised while routing are returned as ScreenResult.Error instead of being thrown.
 */
package app.routing

import chat.sync2.ChatAgentAvailabilityUseCase
import app.chat.ChatStateViewModel
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.model.BeaconScreens
import network.LoadMode
import app.beacon.home.ConfigRepository
import app.beacon.home.IdentifyCustomerUseCase

internal class ScreenRouter(
    private val datastore: BeaconDatastore,
    private val chatState: ChatStateViewModel,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase,
    private val getConfigUseCase: ConfigRepository,
) {
    suspend fun routeWithSignature(
        screenSelector: BeaconScreenSelector,
        signature: String
    ): ScreenResult {
        // Written before the config load, so the signature is already in the datastore for every
        // later step of this call.
        datastore.signature = signature
        // CACHE is the only load mode this class ever passes to the config repository.
        return loadScreen(screenSelector, LoadMode.CACHE)
    }

    private suspend fun loadScreen(
        screenSelector: BeaconScreenSelector,
        loadMode: LoadMode
    ): ScreenResult =
        when (val result = getConfigUseCase.getConfig(loadMode)) {
            is ConfigRepository.ConfigResult.ConfigSuccess -> resolveScreen(screenSelector, result.config)
            is ConfigRepository.ConfigResult.ConfigFailure -> ScreenResult.Error(result.error)
        }

    private suspend fun resolveScreen(
        screenSelector: BeaconScreenSelector,
        config: BeaconConfigApi
    ): ScreenResult = when {
        // An active chat overrides any requested screen: the result is Ignored, and neither
        // identify nor routeScreen runs.
        chatState.isActive() -> ScreenResult.Ignored
        else -> runCatching {
            identifyCustomerUseCase.identify()

            val routeResult = routeScreen(
                screenSelector,
                config.messagingEnabled,
                config.docsEnabled,
                config.messaging.chatEnabled
            )
            routeResult
        }.getOrElse { exception ->
            ScreenResult.Error(exception)
        }
    }

    private suspend fun routeScreen(
        screenSelector: BeaconScreenSelector,
        messagingEnabled: Boolean,
        docsEnabled: Boolean,
        chatEnabled: Boolean
    ): ScreenResult {
        return when (val screen = screenSelector.screen) {
            BeaconScreens.ARTICLE_SCREEN -> {
                // Expects args[0] to be a String article id. An empty args array or a non-String
                // value throws and ends up as Error.
                gateFeature(docsEnabled, ScreenResult.GoToArticle(screenSelector.args[0] as String))
            }

            BeaconScreens.CONTACT_FORM_SCREEN -> {
                gateFeature(messagingEnabled, ScreenResult.ContactForm)
            }

            BeaconScreens.PREVIOUS_MESSAGES -> {
                gateFeature(messagingEnabled, ScreenResult.PreviousMessages)
            }

            BeaconScreens.CHAT -> {
                routeChat(messagingEnabled, chatEnabled)
            }

            else -> throw IllegalArgumentException(
                "The $screen route is handled by the AskAnswers(home) screen."
            )
        }
    }

    /**
     * With chatEnabled=true, no agent available and messagingEnabled=false, the result is Hidden.
     * With messagingEnabled=true it is ContactForm instead.
     */
    private suspend fun routeChat(messagingEnabled: Boolean, chatEnabled: Boolean): ScreenResult =
        when {
            !chatEnabled -> ScreenResult.Hidden
            // Returns Ignored when an agent is available, the same result as an already active
            // chat.
            chatAgentAvailabilityUseCase.isAvailable() -> ScreenResult.Ignored
            else -> gateFeature(messagingEnabled, ScreenResult.ContactForm)
        }

    // Hides the target screen when its feature is disabled in the config.
    private fun gateFeature(
        isEnabled: Boolean,
        screenResult: ScreenResult
    ): ScreenResult =
        when {
            // For example, ARTICLE_SCREEN with docsEnabled=false returns Hidden, and the prepared
            // GoToArticle is dropped.
            !isEnabled -> ScreenResult.Hidden
            else -> screenResult
        }

    /**
     * Ignored is returned for an active chat or an available agent. Hidden is returned when the
     * config flag for the target is off.
     */
    sealed class ScreenResult {
        object Ignored : ScreenResult()

        object ContactForm : ScreenResult()

        object PreviousMessages : ScreenResult()

        object Hidden : ScreenResult()

        data class GoToArticle(val id: String) : ScreenResult()

        data class Error(val exception: Throwable) : ScreenResult()
    }
}
