/*
 * Declares the component's on-device state as an interface: app, beacon and install ids, the push
 * token and its flag, the user and their special attributes, session and user attribute maps,
 * prefilled forms and drafts, suggestions, agents, flags and config. Its val members can only be
 * read through it, while each var can also be assigned.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle

/**
 * What the help component keeps on the device: the beacon, its config, the user and their drafts.
 */
interface BeaconDatastore {
    var appId: String
    /**
     * Beacon.Builder.build writes this, and without a withBeaconId call it writes an empty string.
     */
    var beaconId: String
    var name: String?
    var company: String?
    var jobTitle: String?
    var avatar: String?
    fun addSpecialAttributes(company: String?, jobTitle: String?, avatar: String?)
    val beaconUser: BeaconUser
    val companyName: String
    /**
     * As a var holding a MutableMap, it can be swapped for a new map or edited in place.
     */
    var sessionAttributes: MutableMap<String, String>
    fun clearSessionAttributes()
    var userAttributes: MutableMap<String, String>
    var isVisitor: Boolean
    var email: String
    var signature: String
    var installId: String
    var preFilledForm: PreFilledForm
    var contactFormDraft: PreFilledForm
    var suggestionArticles: List<SuggestedArticle>
    var agents: List<BeaconAgent>
    var overrideChatEnabled: Boolean
    var overrideDocsEnabled: Boolean
    var overrideMessagingEnabled: Boolean
    var logsEnabled: Boolean
    fun userHasEmail(): Boolean
    var shouldIdentifyCustomer: Boolean
    var showPrefilledCustomFields: Boolean
    var hasPreviousConversations: Boolean
    /**
     * Beacon.identify passes a null name here.
     */
    fun login(email: String, name: String?)
    fun logout()
    fun clearPrefilledForm()
    /**
     * Callers that leave out the flag pass false.
     */
    fun clearContactFormDraft(invokedByDeveloper: Boolean = false)
    fun setInitialValues()
    fun clear()
    /**
     * The config as the API gave it; beaconConfigOverrides holds the local flags that
     * BeaconConfigApi.withOverrides can lay over it.
     */
    var rawConfig: BeaconConfigApi
    var beaconConfigOverrides: BeaconConfigOverrides
    val enablePreviousMessages: Boolean
    var pushToken: String
    var pushTokenRegistered: Boolean
    val docsEnabled: Boolean
    val chatEnabled: Boolean
    val messagingEnabled: Boolean
    val authType: BeaconAuthType
    val baseDocsUrl: String
    val configWithOverrides: BeaconConfigApi
    val contactFormOptions: ContactFormConfigApi
    val chatConfig: ChatConfigApi
    val displayOptions: DisplayConfigApi
}
