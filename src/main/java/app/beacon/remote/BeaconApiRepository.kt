/*
 * Implements the Beacon remote API on top of a Retrofit service by filling in the beacon id,
 * install id and an auth header, which it reads from the datastore on every call. Most calls
 * either return the decoded body or check the raw response themselves, throwing HttpException for
 * failures they don't absorb. Some calls turn a 404 into false or zero. Article search and details
 * save the response cookies. Creating a conversation and uploading an attachment return the new
 * resource id from a response header.
 */
package app.beacon.remote

import app.attachments.AttachmentUploader
import app.model.Attachment
import app.model.ContactFormValues
import app.cookies.CookiePersister
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrThrow

/**
 * Each call reads the datastore at call time, so changes to the email, signature or auth type take
 * effect on the next request without rebuilding the repository.
 */
internal class BeaconApiRepository(
    private val datastore: BeaconDatastore,
    private val uiApiService: BeaconUiApiService,
    private val cookiePersister: CookiePersister,
    private val attachmentHelper: AttachmentUploader,
    private val articlesSuggestionConverter: BeaconArticlesSuggestionConverter
) : BeaconApiService {

    /**
     * Requests an anonymous chat token using only the beacon id and install id. No auth header is
     * sent, so it works before the user is identified.
     */
    override suspend fun getSessionToken(): String =
        uiApiService.anonymousChatToken(datastore.beaconId, datastore.installId).token

    /**
     * Fetches one page of the user's conversations. The page number is passed through unchanged,
     * and any paging rules are left to the server.
     */
    override suspend fun getConversations(page: Int): BeaconConversationsApi =
        uiApiService.conversations(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            page = page
        )

    override suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi =
        uiApiService.conversationThreads(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            id = id,
            page = page
        )

    /**
     * The message and the attachment ids, which may be null, are wrapped in a
     * ConversationReplyBody as given. The reply returns nothing, so a non-2xx status is the only
     * failure it reports, as an HttpException.
     */
    override suspend fun sendReply(conversationId: String, message: String, attachments: List<String?>) {
        val body = ConversationReplyBody(message, attachments)
        val response = uiApiService.sendReply(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            id = conversationId,
            reply = body
        )

        if (!response.isSuccessful) {
            throw HttpException(response)
        }
    }

    override suspend fun getConversation(id: String): ConversationApi =
        uiApiService.conversation(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            id = id
        )

    /**
     * Returns the raw ResponseBody for a thread attachment. The caller reads and closes the
     * stream.
     */
    override suspend fun downloadAttachment(
        conversationId: String,
        attachmentId: String
    ): ResponseBody =
        uiApiService.downloadThreadAttachment(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            id = conversationId,
            attachmentId = attachmentId
        )

    /**
     * Uploads the file as a multipart part under the form field "file" and returns the id the
     * server sends in the Resource-Id header. A 2xx response without that header is treated as a
     * failure, just like an error status.
     */
    override suspend fun uploadAttachment(attachment: Attachment): String {
        val uri = attachment.originalUriAsUri
        val part = attachmentHelper.createMultipartPart(
            fileUri = uri,
            fileName = attachment.fileInfo.name,
            formDataName = "file"
        )

        val response = uiApiService.uploadAttachment(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            file = part
        )

        if (response.isSuccessful) {
            return response.headers()["Resource-Id"]
                ?: throw HttpException(response)
        } else {
            throw HttpException(response)
        }
    }

    /**
     * Calls the service's markConversationThreadAsRead endpoint for the given conversation and
     * thread. Any non-2xx status is rethrown as an HttpException.
     */
    override suspend fun deleteThread(conversationId: String, threadId: String) {
        val response = uiApiService.markConversationThreadAsRead(
            beaconId = datastore.beaconId,
            authHeader = buildAuthHeader(),
            id = conversationId,
            threadId = threadId
        )

        if (!response.isSuccessful) {
            throw HttpException(response)
        }
    }

    /**
     * Builds one ConversationBody from the contact form, the custom field values, the converted
     * timeline and the session attributes. It returns the new conversation's id from the response
     * header.
     */
    override suspend fun createConversation(
        formFieldValues: ContactFormValues,
        customFieldValues: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String {
        // Timeline events are converted into their API form before they go into the body.
        val timelineEvents = TimelineEvent.convertTimelineEventListForApi(events)
        val body = ConversationBody(
            subject = formFieldValues.subject,
            email = formFieldValues.email,
            message = formFieldValues.message,
            customFields = customFieldValues,
            attachments = formFieldValues.attachments,
            timeline = timelineEvents,
            sessionAttributes = sessionAttributes
        )
        val response = uiApiService.createConversation(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            conversation = body
        )

        if (response.isSuccessful) {
            // OkHttp header lookup ignores case, so "Resource-ID" here and "Resource-Id" in
            // uploadAttachment match the same header. A missing header throws even on success.
            return response.headers()["Resource-ID"] ?: throw HttpException(response)
        } else throw HttpException(response)
    }

    /**
     * Checks existence by subscribing this install to push for the conversation, so a successful
     * check also leaves that subscription in place. Success gives true, 404 gives false, and
     * anything else throws.
     */
    override suspend fun checkConversationExists(id: String): Boolean {
        val response = uiApiService.subscribeToConversation(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            id = id,
            body = SubscribePushRequestBodyApi(datastore.installId)
        )

        return if (response.isSuccessful) true
        else checkNotFound(response)
    }

    /**
     * Returns the unread conversation count. A 2xx response with an empty body counts as 0.
     */
    override suspend fun getUnreadCount(): Int {
        val response = uiApiService.conversationsCount(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId
        )

        return if (response.isSuccessful) response.body()?.count ?: 0
        else {
            // A 404 gives 0 instead of an error, so a user with no conversations can show a zero
            // badge. Every other failure status throws.
            if (response.code() == 404) 0 else throw HttpException(response)
        }
    }

    override suspend fun getConfig(): BeaconConfigApi {
        // Puts the beacon id into the prebuilt "v1/…" config format and requests that relative
        // URL.
        val uri = String.format(beaconConfigPathFormat, datastore.beaconId)
        return uiApiService.beacon(uri)
    }

    /**
     * awaitResult turns the call into a Result. Ok carries both the Response and the decoded
     * value, Error wraps a non-2xx status as an HttpException, and Exception carries the network
     * or conversion failure.
     */
    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi =
        when (val result = uiApiService.search(
            beaconId = datastore.beaconId,
            query = query,
            page = page
        )
            .awaitResult()) {
            is Result.Ok -> {
                // Cookies from a successful search are saved before the results are returned.
                // Failed responses are not saved.
                cookiePersister.persist(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }

    /**
     * Sends the install id as the session id. The result is handled just like searchArticles,
     * including saving cookies on success.
     */
    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi =
        when (val result = uiApiService.article(
            beaconId = datastore.beaconId,
            articleId = articleId,
            sessionId = datastore.installId
        )
            .awaitResult()) {
            is Result.Ok -> {
                cookiePersister.persist(result.response)
                result.value
            }
            is Result.Error -> throw result.exception
            is Result.Exception -> throw result.exception
        }

    /**
     * Sends the feedback with the install id and no auth header. A non-2xx status throws.
     */
    override suspend fun submitArticleFeedback(articleId: String, feedback: ArticleFeedbackBodyApi) {
        val response = uiApiService.articleFeedback(
            beaconId = datastore.beaconId,
            articleId = articleId,
            installId = datastore.installId,
            body = feedback
        )

        if (!response.isSuccessful) {
            throw HttpException(response)
        }
    }

    /**
     * Downloads from the URL exactly as given, without adding the beacon id or an auth header.
     */
    override suspend fun downloadFile(attachmentUrl: String): ResponseBody =
        uiApiService.downloadAttachment(attachmentUrl)

    /**
     * Registers the token under both the beacon id and the app id. Like checkConversationExists,
     * it gives true on success, false on 404, and throws otherwise.
     */
    override suspend fun registerPushToken(token: String): Boolean {
        val r = uiApiService.registerPushToken(
            beaconId = datastore.beaconId,
            internalId = datastore.installId,
            authHeader = buildAuthHeader(),
            appId = datastore.appId,
            token = RegisterPushTokenRequestBodyApi(token)
        )

        return if (r.isSuccessful) true else checkNotFound(r)
    }

    /**
     * Asks the chat-token endpoint for the named custom field and returns the token string it
     * sends back.
     */
    override suspend fun getCustomFieldValue(name: String): String {
        val r = uiApiService.chatToken(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            customField = name,
            internalId = datastore.installId
        )
        return r.token
    }

    /**
     * Sends the user's name, company, job title and avatar, with their fields as attributes. It
     * returns the status the server assigns to that customer.
     */
    override suspend fun getCustomerStatus(beaconUser: BeaconUser): CustomerStatus {
        val c = uiApiService.identifyCustomer(
            authHeader = buildAuthHeader(),
            beaconId = datastore.beaconId,
            customer = CustomerBody(
                name = beaconUser.name,
                company = beaconUser.company,
                jobTitle = beaconUser.jobTitle,
                avatar = beaconUser.avatar,
                attributes = beaconUser.fields
            )
        )
        return c.status
    }

    /**
     * Custom fields are requested by beacon id only, without an auth header.
     */
    override suspend fun getCustomFields(): List<CustomField> =
        uiApiService.customFields(datastore.beaconId).items

    override suspend fun getAgents(): List<BeaconAgent> {
        val agentsApi = String.format(agentsPathFormat, datastore.beaconId)
            .let { uiApiService.agents(it) }

        return agentsApi.items
    }

    /**
     * getOrThrow throws on an error status or an exception. Each suggestion is then mapped to an
     * ArticleApi in order. Unlike search, no cookies are saved here.
     */
    override suspend fun getArticles(): List<ArticleApi> {
        val uri = suggestionsPathFormat.format(datastore.beaconId)
        val articles = uiApiService.suggestions(uri)
            .awaitResult()
            .getOrThrow()

        return articles.items.map { articlesSuggestionConverter.map(it) }
    }

    private fun buildAuthHeader(): String {
        val email = datastore.email
        val signature = datastore.signature

        return if (datastore.authType == BeaconAuthType.basic || signature.isEmpty()) {
            "Beacon Email=$email,DeviceId=${datastore.installId}"
        } else {
            "Beacon Email=$email,Signature=$signature"
        }
    }

    // A 404 means "not found" and yields false; any other failure is rethrown.
    private fun checkNotFound(response: Response<ResponseBody>): Boolean =
        when {
            // Only status 404 counts as a valid "absent" answer.
            response.code() == 404 -> false
            else -> throw HttpException(response)
        }

    /**
     * The full URL formats are built once, when the companion is initialised. Each one is the
     * path constant under v1/, relative to the base address of the Retrofit
     * service.
     */
    companion object {
        /**
         * The three properties are initialised in declaration order. Each holds "v1/" followed by
         * its path constant, with the beacon id put in later through String.format.
         */
        private val suggestionsPathFormat = buildUrl { SuggestionsPath }
        private val agentsPathFormat = buildUrl { AgentsPath }
        private val beaconConfigPathFormat = buildUrl { BeaconConfigPath }

        /**
         * The path comes in as a lambda and is called once, so every format is just "v1/" followed
         * by the path text.
         */
        private fun buildUrl(path: () -> String): String =
            "v1/" + path()
    }
}
