/*
 * Declares the suspending remote operations for sessions, configuration, conversations and their
 * threads and attachments, push-token registration, help articles, agents and customer status.
 * PushRegistrationRepository calls registerPushToken and checkConversationExists and reads their
 * Boolean results as success flags.
 */
package app.beacon.remote

import app.model.Attachment
import app.model.ContactFormValues
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import java.io.FileNotFoundException
import okhttp3.ResponseBody

internal interface BeaconApiService {
    suspend fun getSessionToken(): String

    suspend fun getConfig(): BeaconConfigApi

    @Throws(FileNotFoundException::class)
    suspend fun uploadAttachment(attachment: Attachment): String

    suspend fun createConversation(
        formFieldValues: ContactFormValues,
        customFieldValues: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String

    suspend fun sendReply(conversationId: String, message: String, attachments: List<String?>)

    suspend fun getConversations(page: Int): BeaconConversationsApi

    suspend fun downloadFile(attachmentUrl: String): ResponseBody

    suspend fun downloadAttachment(
        conversationId: String,
        attachmentId: String
    ): ResponseBody

    suspend fun getCustomFieldValue(name: String): String

    suspend fun getCustomFields(): List<CustomField>

    suspend fun getConversation(id: String): ConversationApi

    suspend fun getConversationThreads(
        id: String,
        page: Int
    ): ConversationThreadsApi

    /**
     * PushRegistrationRepository treats false as a failed push subscription and only logs a
     * warning for it.
     */
    suspend fun checkConversationExists(id: String): Boolean

    /**
     * When this returns false, PushRegistrationRepository leaves pushTokenRegistered unset, so
     * shouldRegisterPushToken stays true and the next subscribeToConversation tries to register
     * again.
     */
    suspend fun registerPushToken(token: String): Boolean

    suspend fun getArticles(): List<ArticleApi>

    suspend fun getArticleDetails(articleId: String): ArticleDetailsApi

    suspend fun getAgents(): List<BeaconAgent>

    suspend fun getUnreadCount(): Int

    suspend fun deleteThread(conversationId: String, threadId: String)

    suspend fun getCustomerStatus(beaconUser: BeaconUser): CustomerStatus

    suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi

    suspend fun submitArticleFeedback(articleId: String, feedback: ArticleFeedbackBodyApi)
}
