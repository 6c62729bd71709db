/*
 * Models a beacon's config from the help API as data classes whose every field has a default, so a
 * call with no arguments builds a full object. The top class nests display, messaging (with
 * contact form and chat) and docs settings, and withOverrides lays local flags over its three
 * enable switches.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.FocusMode

/**
 * A beacon's config as the help API gives it.
 */
data class BeaconConfigApi @JvmOverloads constructor(
    val id: String = "",
    val companyName: String = "",
    val display: DisplayConfigApi = DisplayConfigApi(),
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val messaging: MessagingConfigApi = MessagingConfigApi(),
    val docsConfig: DocsConfigApi = DocsConfigApi(),
    val labels: Map<String, String> = emptyMap()
) {
    /**
     * False for the config of no beacon.
     */
    fun isValid() = id.isNotEmpty()

    /**
     * A null override keeps the API value. For example, chatEnabled = true over
     * messaging.chatEnabled = false gives a copy with true inside a copied messaging, while all
     * other fields stay as they were.
     */
    fun withOverrides(overrides: BeaconConfigOverrides) = copy(
        docsEnabled = overrides.docsEnabled ?: docsEnabled,
        messagingEnabled = overrides.messagingEnabled ?: messagingEnabled,
        messaging = messaging.copy(chatEnabled = overrides.chatEnabled ?: messaging.chatEnabled)
    )
}

data class DisplayConfigApi(val color: String = "", val focusMode: FocusMode = FocusMode.NEUTRAL)

data class MessagingConfigApi(
    val authType: BeaconAuthType = BeaconAuthType.basic,
    val chatEnabled: Boolean = false,
    val contactForm: ContactFormConfigApi = ContactFormConfigApi(),
    val chat: ChatConfigApi = ChatConfigApi()
)

data class ContactFormConfigApi(
    val showName: Boolean = false,
    val showSubject: Boolean = false,
    val allowAttachments: Boolean = false,
    val customFieldsEnabled: Boolean = false
)

data class ChatConfigApi(
    val emailTranscriptEnabled: Boolean = false,
    val ratingsEnabled: Boolean = false
)

data class DocsConfigApi(val baseDocsUrl: String = "")

enum class BeaconAuthType { basic }

/**
 * All defaults, so its empty id makes isValid() false.
 */
val invalidBeacon = BeaconConfigApi()
