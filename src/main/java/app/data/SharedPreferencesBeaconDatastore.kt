/*
 * Keeps the Beacon SDK's user identity, remote config, form drafts and feature flags in
 * SharedPreferences, one key per property, with maps, lists and objects stored as JSON through
 * MoshiJsonProvider. No getter caches anything: each read goes back to prefs and parses again, so
 * a read always sees the latest write. The setters for name, company, job title, avatar, valid
 * emails and user attributes go through putStringAndIdentify, which also raises
 * shouldIdentifyCustomer. The effective config is rebuilt on each access from rawConfig and
 * beaconConfigOverrides. Construction, logout and clear all end in setInitialValues, so an install
 * id exists after any of them.
 */
package app.data

import android.content.SharedPreferences
import app.json.JsonProvider
import app.util.getStringOr
import app.util.getStringOrEmpty
import app.util.isEmailValid
import chat.sync.UuidIdGenerator
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import timber.log.Timber

/**
 * The collaborators have defaults, so a caller normally supplies only prefs. The init block near
 * the end runs setInitialValues and then the SDK version upgrade check as part of construction.
 */
internal class SharedPreferencesBeaconDatastore(
    private val prefs: SharedPreferences,
    private val sessionAttributeMapCleaner: SessionAttributeFilter = SessionAttributeFilter(),
    private val userSpecialAttributesValidator: SpecialAttributesSanitizer = SpecialAttributesSanitizer(
        UrlValidatorFactory.instance.urlValidator()
    ),
    private val sdkUpgradeCallback: DatastoreConfigurer = DefaultDatastoreConfigurer(),
    private val parser: JsonProvider = MoshiJsonProvider,
    private val uuidIdGenerator: UuidIdGenerator = UuidIdGenerator()
) : BeaconDatastore {

    /**
     * Stored verbatim with no validation, and written with apply.
     */
    override var appId: String
        get() {
            return prefs.getStringOrEmpty(KEY_APP_ID)
        }
        set(value) {
            prefs.edit().putString(KEY_APP_ID, value).apply()
        }

    override var beaconId: String
        get() = prefs.getStringOrEmpty(KEY_BEACON_ID)
        set(value) {
            // The old id is read before the write so the comparison sees the previous stored
            // value. For example, "a" to "b" resets the config state, while "b" to "b" leaves the
            // cached agents and config alone.
            val oldId = beaconId
            prefs.edit().putString(KEY_BEACON_ID, value).apply()

            // A different beacon invalidates the cached agents and config
            if (oldId != value) {
                // This runs after the new id is queued. resetConfigState only clears the cached
                // data and never touches the id.
                resetConfigState()
            }
        }

    /**
     * Returns null when the key is absent. Assigning null reaches putString(key, null), which
     * SharedPreferences treats as removing the key, yet the identification flag is still raised.
     */
    override var name: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) {
            putStringAndIdentify(KEY_NAME, value)
        }

    override var company: String?
        get() = prefs.getString(KEY_COMPANY, null)
        set(value) {
            putStringAndIdentify(KEY_COMPANY, value)
        }

    override var jobTitle: String?
        get() = prefs.getString(KEY_JOB_TITLE, null)
        set(value) {
            putStringAndIdentify(KEY_JOB_TITLE, value)
        }

    override var avatar: String?
        get() = prefs.getString(KEY_AVATAR_URL, null)
        set(value) {
            putStringAndIdentify(KEY_AVATAR_URL, value)
        }

    /**
     * Each raw value passes through the sanitizer, and whatever it returns replaces the stored
     * field. Each of the three assignments below goes through putStringAndIdentify, so this call
     * raises shouldIdentifyCustomer.
     */
    override fun addSpecialAttributes(company: String?, jobTitle: String?, avatar: String?) {
        val validAttributes = userSpecialAttributesValidator.createSafeSpecialUserAttributes(
            company = company,
            jobTitle = jobTitle,
            avatarUrl = avatar
        )

        this.company = validAttributes.validCompany
        this.jobTitle = validAttributes.validJobTitle
        this.avatar = validAttributes.validAvatarURL
    }

    /**
     * Built fresh from separate keys on every access. A later change to any field shows up on the
     * next read, and no snapshot is kept.
     */
    override val beaconUser: BeaconUser
        get() = BeaconUser(
            email = email,
            name = name,
            company = company,
            jobTitle = jobTitle,
            avatar = avatar,
            fields = userAttributes
        )

    /**
     * This reads the raw config, not configWithOverrides, so overrides never affect the company
     * name.
     */
    override val companyName: String
        get() = rawConfig.companyName

    // region - SessionAttributes
    override var sessionAttributes: MutableMap<String, String>
        get() {
            // A blank stored value, or a parse that yields null, gives an empty map.
            val json = prefs.getStringOrEmpty(KEY_SESSION_ATTRIBUTES)
            val attributes: Map<String, String> = if (json.isBlank()) {
                emptyMap()
            } else {
                val adapter = MoshiJsonProvider.parameterizedAdapter(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                )
                adapter.from(json) as Map<String, String>? ?: emptyMap()
            }
            // A mutable copy is returned, so changing it stores nothing. For example,
            // sessionAttributes["k"] = "v" has no effect until the whole map is assigned back.
            return attributes.toMutableMap()
        }
        set(value) {
            // The map from sessionAttributeMapCleaner is what gets stored, not the argument.
            // Unlike userAttributes, this write does not raise shouldIdentifyCustomer.
            val existingAttributes = sessionAttributeMapCleaner.filterSessionAttributes(value)
            val adapter = MoshiJsonProvider.parameterizedAdapter(
                Map::class.java,
                String::class.java,
                String::class.java
            )
            val json = adapter.to(existingAttributes)
            prefs.edit().putString(KEY_SESSION_ATTRIBUTES, json).apply()
        }

    override fun clearSessionAttributes() {
        // Writes an empty map through the setter, so the key stays with an empty JSON map rather
        // than being removed.
        sessionAttributes = HashMap()
    }

    // region - User Attributes
    override var userAttributes: MutableMap<String, String>
        get() {
            // Same read path as sessionAttributes: blank or unparseable-to-null gives an empty
            // map, and the caller gets a detached mutable copy.
            val json = prefs.getStringOrEmpty(KEY_USER_ATTRIBUTES)
            val attributes: Map<String, String> = if (json.isBlank()) {
                emptyMap()
            } else {
                val adapter = MoshiJsonProvider.parameterizedAdapter(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                )
                adapter.from(json) as Map<String, String>? ?: emptyMap()
            }
            return attributes.toMutableMap()
        }
        set(value) {
            // No filtering is applied here. Storing through putStringAndIdentify means any change,
            // even to an empty map on logout, raises shouldIdentifyCustomer.
            val adapter = MoshiJsonProvider.parameterizedAdapter(
                Map::class.java,
                String::class.java,
                String::class.java
            )
            val json = adapter.to(value)
            putStringAndIdentify(KEY_USER_ATTRIBUTES, json)
        }

    /**
     * Defaults to true, so a fresh install counts as a visitor until login sets it to false.
     */
    override var isVisitor: Boolean
        get() = prefs.getBoolean(KEY_IS_VISITOR, true)
        set(value) {
            prefs.edit().putBoolean(KEY_IS_VISITOR, value).apply()
        }

    override var email: String
        get() = prefs.getStringOrEmpty(KEY_EMAIL)
        set(value) {
            // There are three outcomes. A blank value such as "  " removes the key, with no
            // identification flag. A value that isEmailValid rejects is only logged, and the
            // previously stored email stays. An accepted value is stored and raises the flag.
            if (value.isBlank()) {
                prefs.edit().remove(KEY_EMAIL).apply()
                Timber.w("Email is empty/blank so removing")
            } else {
                if (value.isEmailValid()) {
                    putStringAndIdentify(KEY_EMAIL, value)
                } else {
                    Timber.w("Email: $value *not* saved as was invalid")
                }
            }
        }

    override var signature: String
        get() = prefs.getStringOrEmpty(KEY_SIGNATURE)
        set(value) {
            prefs.edit().putString(KEY_SIGNATURE, value).apply()
        }

    /**
     * Empty until setInitialValues fills it with a generated id.
     */
    override var installId: String
        get() = prefs.getStringOrEmpty(KEY_INSTALL_ID)
        set(value) {
            prefs.edit().putString(KEY_INSTALL_ID, value).apply()
        }

    override var preFilledForm: PreFilledForm
        get() {
            // A blank stored value, or a parse returning null, falls back to EMPTY_PREFILLED_FORM.
            return prefs.getStringOrEmpty(KEY_PREFILL_FORM)
                .takeIf { it.isNotBlank() }
                ?.let { MoshiJsonProvider.adapter(PreFilledForm::class.java).from(it) }
                ?: EMPTY_PREFILLED_FORM
        }
        set(value) {
            val json = MoshiJsonProvider.adapter(PreFilledForm::class.java).to(value)
            prefs.edit().putString(KEY_PREFILL_FORM, json).apply()
        }

    override var contactFormDraft: PreFilledForm
        get() {
            // Kept under its own key, separate from preFilledForm, so clearing one leaves the
            // other intact. Missing or unparseable-to-null data gives EMPTY_PREFILLED_FORM.
            return prefs.getStringOrEmpty(KEY_SAVED_CONTACT_FORM_DRAFT)
                .takeIf { it.isNotBlank() }
                ?.let { MoshiJsonProvider.adapter(PreFilledForm::class.java).from(it) }
                ?: EMPTY_PREFILLED_FORM
        }
        set(value) {
            val json = MoshiJsonProvider.adapter(PreFilledForm::class.java).to(value)
            prefs.edit().putString(KEY_SAVED_CONTACT_FORM_DRAFT, json).apply()
        }

    override var suggestionArticles: List<SuggestedArticle>
        get() {
            // Missing or blank JSON, or a null parse result, gives an empty list.
            val json = prefs.getStringOrEmpty(KEY_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES)
            return json.takeIf { it.isNotBlank() }
                ?.let {
                    val adapter = MoshiJsonProvider.parameterizedAdapter(
                        List::class.java,
                        SuggestedArticle::class.java
                    )
                    adapter.from(it) as List<SuggestedArticle>?
                }
                ?: emptyList()
        }
        set(value) {
            val adapter = MoshiJsonProvider.parameterizedAdapter(
                List::class.java,
                SuggestedArticle::class.java
            )
            val json = adapter.to(value)
            prefs.edit().putString(KEY_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES, json).apply()
        }

    override var agents: List<BeaconAgent>
        get() {
            // Filled by callers and emptied by resetConfigState whenever beaconId changes to a
            // different value.
            val json = prefs.getStringOrEmpty(KEY_AGENTS)
            return json.takeIf { it.isNotBlank() }
                ?.let {
                    val adapter = MoshiJsonProvider.parameterizedAdapter(
                        List::class.java,
                        BeaconAgent::class.java
                    )
                    adapter.from(it) as List<BeaconAgent>?
                }
                ?: listOf()
        }
        set(value) {
            val adapter = MoshiJsonProvider.parameterizedAdapter(
                List::class.java,
                BeaconAgent::class.java
            )
            val json = adapter.to(value)
            prefs.edit().putString(KEY_AGENTS, json).apply()
        }

    override var overrideChatEnabled: Boolean
        get() = beaconConfigOverrides.chatEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(chatEnabled = value)
        }

    override var overrideDocsEnabled: Boolean
        get() = beaconConfigOverrides.docsEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(docsEnabled = value)
        }

    override var overrideMessagingEnabled: Boolean
        get() = beaconConfigOverrides.messagingEnabled ?: true
        set(value) {
            beaconConfigOverrides =
                beaconConfigOverrides.copy(messagingEnabled = value)
        }

    /**
     * Off unless explicitly enabled.
     */
    override var logsEnabled: Boolean
        get() = prefs.getBoolean(KEY_LOGS_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_LOGS_ENABLED, value).apply()
        }

    override fun userHasEmail(): Boolean {
        // True only when a non-empty email is stored. The email setter removes the key for blank
        // input, so whitespace never counts.
        return email.isNotEmpty()
    }

    /**
     * Raised by putStringAndIdentify. Within this class it returns to false only when clear()
     * wipes every key.
     */
    override var shouldIdentifyCustomer: Boolean
        get() = prefs.getBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, false)
        set(value) {
            prefs.edit().putBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, value).apply()
        }

    /**
     * Defaults to true when never set.
     */
    override var showPrefilledCustomFields: Boolean
        get() = prefs.getBoolean(KEY_SHOW_PREFILLED_CUSTOM_FIELDS, true)
        set(value) {
            prefs.edit().putBoolean(KEY_SHOW_PREFILLED_CUSTOM_FIELDS, value).apply()
        }

    override var hasPreviousConversations: Boolean
        get() = prefs.getBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, false)
        set(value) {
            prefs.edit().putBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, value).apply()
        }

    override fun login(email: String, name: String?) {
        // The visitor flag and name are written before the email comparison.
        isVisitor = false
        this.name = name
        if (this.email != email) {
            if (signature.isNotEmpty()) {
                Timber.w("The signature associated with the previous Email: ${this.email} has been removed")
                signature = ""
            }
        }
        this.email = email
    }

    /**
     * Resets identity, attributes, push state, forms and conversation history. appId, beaconId,
     * config, overrides, agents and logsEnabled are left as they are. Assigning null to name and
     * the special attributes goes through putStringAndIdentify, so shouldIdentifyCustomer ends up
     * true.
     */
    override fun logout() {
        email = ""
        signature = ""
        name = null
        company = null
        jobTitle = null
        avatar = null
        userAttributes = mutableMapOf()
        clearSessionAttributes()
        pushToken = ""
        pushTokenRegistered = false
        preFilledForm = EMPTY_PREFILLED_FORM
        contactFormDraft = EMPTY_PREFILLED_FORM
        isVisitor = true
        // The install id is emptied first so the following setInitialValues generates a new one,
        // giving each logout a fresh install id.
        installId = ""
        hasPreviousConversations = false

        setInitialValues()
    }

    override fun clearPrefilledForm() {
        preFilledForm = EMPTY_PREFILLED_FORM
    }

    override fun clearContactFormDraft(invokedByDeveloper: Boolean) {
        // Only a developer-invoked clear for a visitor wipes identity. name becomes an empty
        // string (not null) and is still stored, while the empty email removes its key.
        if (isVisitor && invokedByDeveloper) {
            name = ""
            email = ""
        }

        contactFormDraft = EMPTY_PREFILLED_FORM
    }

    override fun setInitialValues() {
        // An id is generated only when none is stored, so an existing install id survives across
        // launches and constructions.
        if (installId.isEmpty()) {
            installId = uuidIdGenerator.generate()
        }
    }

    override fun clear() {
        // commit writes synchronously, so the wipe of every key, including config and SDK version,
        // finishes before setInitialValues stores a new install id.
        prefs.edit().clear().commit()
        setInitialValues()
    }

    override var rawConfig: BeaconConfigApi
        get() {
            // Missing or blank config gives invalidBeacon. The same value is written by
            // resetConfigState, so a reset and a fresh install read alike.
            return prefs.getStringOrEmpty(KEY_CONFIG)
                .takeIf { it.isNotBlank() }
                ?.let { MoshiJsonProvider.adapter(BeaconConfigApi::class.java).from(it) }
                ?: invalidBeacon
        }
        set(value) {
            val json = MoshiJsonProvider.adapter(BeaconConfigApi::class.java).to(value)
            // Written with commit rather than apply, so the config reaches disk before the setter
            // returns.
            prefs.edit().putString(KEY_CONFIG, json).commit()
        }

    override var beaconConfigOverrides: BeaconConfigOverrides
        get() {
            // With no overrides stored, emptyBeaconConfigOverrides() is returned and the override
            // flags above read as true.
            return prefs.getStringOrEmpty(KEY_CONFIG_OVERRIDES)
                .takeIf { it.isNotBlank() }
                ?.let { MoshiJsonProvider.adapter(BeaconConfigOverrides::class.java).from(it) }
                ?: emptyBeaconConfigOverrides()
        }
        set(value) {
            val json = MoshiJsonProvider.adapter(BeaconConfigOverrides::class.java).to(value)
            prefs.edit().putString(KEY_CONFIG_OVERRIDES, json).apply()
        }

    /**
     * Read from the overrides alone, not from the merged config.
     */
    override val enablePreviousMessages: Boolean
        get() = beaconConfigOverrides.enablePreviousMessages

    override var pushToken: String
        get() = prefs.getStringOrEmpty(KEY_PUSH_TOKEN)
        set(value) {
            prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()
        }

    /**
     * Reset to false on logout, together with the token.
     */
    override var pushTokenRegistered: Boolean
        get() = prefs.getBoolean(KEY_PUSH_TOKEN_REGISTERED, false)
        set(value) {
            prefs.edit().putBoolean(KEY_PUSH_TOKEN_REGISTERED, value).apply()
        }

    /**
     * Each derived getter below calls configWithOverrides, which parses both JSON blobs again, so
     * reading several of them repeats that work each time.
     */
    override val docsEnabled: Boolean
        get() = configWithOverrides.docsEnabled

    override val chatEnabled: Boolean
        get() = configWithOverrides.messaging.chatEnabled

    override val messagingEnabled: Boolean
        get() = configWithOverrides.messagingEnabled

    override val authType: BeaconAuthType
        get() = configWithOverrides.messaging.authType


    override val baseDocsUrl: String
        get() = configWithOverrides.docsConfig.baseDocsUrl

    override val configWithOverrides: BeaconConfigApi
        get() {
            // Merged on every access with nothing cached, so a new rawConfig or override takes
            // effect on the next read.
            return rawConfig.withOverrides(beaconConfigOverrides)
        }

    override val contactFormOptions: ContactFormConfigApi
        get() = configWithOverrides.messaging.contactForm

    override val chatConfig: ChatConfigApi
        get() = configWithOverrides.messaging.chat

    override val displayOptions: DisplayConfigApi
        get() = configWithOverrides.display

    /**
     * A null value removes the key. The identification flag is raised even when the value is null
     * or unchanged.
     */
    private fun putStringAndIdentify(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
        enableCustomerIdentification()
    }

    private fun enableCustomerIdentification() {
        shouldIdentifyCustomer = true
    }

    /**
     * Drops cached agents and resets the config to invalidBeacon so nothing from the previous
     * beacon is served.
     */
    private fun resetConfigState() {
        agents = listOf()
        rawConfig = invalidBeacon
    }

    // region - SDK version
    private fun saveSdkVersion(value: SdkVersion) {
        // Only the version's string value is stored.
        prefs.edit().putString(KEY_SDK_VERSION, value.value).apply()
    }

    private fun loadSdkVersion(): SdkVersion {
        // With no stored version, SdkVersion.DEFAULT stands in as the previous version.
        val version = prefs.getStringOr(KEY_SDK_VERSION, SdkVersion.DEFAULT.value)
        return SdkVersion(version)
    }

    private fun upgradeSdkVersion() {
        val currentSdkVersion = SdkVersion("4.1.1")
        // The previous version must be loaded before saveSdkVersion overwrites it, or the check
        // would always compare the current version with itself.
        val previousSdkVersion = loadSdkVersion()

        // checkUpgrade receives both versions and decides whether to run onUpgrade, which hands
        // this datastore to sdkUpgradeCallback.
        CreateChatUseCase
            .instance
            .checkUpgrade(
                previousVersion = previousSdkVersion,
                currentVersion = currentSdkVersion,
                onUpgrade = {
                    sdkUpgradeCallback.configure(this)
                }
            )
        // Saved afterwards, so the next construction compares against this version.
        saveSdkVersion(currentSdkVersion)
    }
    // endregion

    init {
        // Runs before the upgrade check, so an install id already exists when the upgrade callback
        // receives this datastore.
        setInitialValues()
        upgradeSdkVersion()
    }

    /**
     * Each key is a namespaced string, and renaming one orphans the value already stored under the
     * old name.
     */
    companion object {
        private const val KEY_SDK_VERSION = "com.melvinia.beacon.SDK_VERSION"
        private const val KEY_AGENTS = "com.melvinia.beacon.AGENTS"
        private const val KEY_APP_ID = "com.melvinia.beacon.APP_ID"
        private const val KEY_AVATAR_URL = "com.melvinia.beacon.AVATAR"
        private const val KEY_CONFIG_OVERRIDES = "com.melvinia.beacon.CONFIG_OVERRIDES"
        private const val KEY_BEACON_ID = "com.melvinia.beacon.BEACON_ID"
        private const val KEY_COMPANY = "com.melvinia.beacon.COMPANY"
        private const val KEY_SAVED_CONTACT_FORM_DRAFT = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"
        private const val KEY_EMAIL = "com.melvinia.beacon.EMAIL"
        private const val KEY_HAS_PREVIOUS_CONVERSATIONS = "com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS"
        private const val KEY_INSTALL_ID = "com.melvinia.beacon.INSTALL_ID"
        private const val KEY_JOB_TITLE = "com.melvinia.beacon.JOB_TITLE"
        private const val KEY_LOGS_ENABLED = "com.melvinia.beacon.LOGS_ENABLED"
        private const val KEY_NAME = "com.melvinia.beacon.NAME"
        private const val KEY_PREFILL_FORM = "com.melvinia.beacon.PREFILL_FORM"
        private const val KEY_PUSH_TOKEN = "com.melvinia.beacon.PUSH_TOKEN"
        private const val KEY_PUSH_TOKEN_REGISTERED = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"
        private const val KEY_CONFIG = "com.melvinia.beacon.CONFIG"
        private const val KEY_SESSION_ATTRIBUTES = "com.melvinia.beacon.SESSION_ATTRIBUTES"
        private const val KEY_SHOULD_IDENTIFY_CUSTOMER = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
        private const val KEY_SHOW_PREFILLED_CUSTOM_FIELDS = "com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS"
        private const val KEY_SIGNATURE = "com.melvinia.beacon.SIGNATURE"
        private const val KEY_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES =
            "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"
        private const val KEY_USER_ATTRIBUTES = "com.melvinia.beacon.USER_ATTRIBUTES"
        private const val KEY_IS_VISITOR = "com.melvinia.beacon.IS_VISITOR"
    }
}
