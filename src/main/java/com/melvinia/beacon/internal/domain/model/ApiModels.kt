/*
 * Request and response bodies for the help API, and a few small types that travel with them.
 * Defaults on the response types let them be built with only an id, or with nothing at all: no
 * items, no further pages and no preview.
 */
package com.melvinia.beacon.internal.domain.model

import android.os.Parcelable
import app.conversation2.thread.ConversationThread
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import kotlinx.parcelize.Parcelize

/**
 * A yes or no on an article.
 */
data class ArticleFeedbackBodyApi(val helpful: Boolean)

data class AgentsApi(val items: List<BeaconAgent>)

data class TokenApi(val token: String)

data class BeaconConversationsCountApi(val count: Int)

/**
 * With no arguments this is an empty page that says no more pages follow.
 */
data class BeaconConversationsApi(val items: List<ConversationPreviewApi> = emptyList(), val paging: PagingApi = PagingApi())

data class PagingApi(val hasMore: Boolean = false)

/**
 * The id is a String here, while ConversationApi's id is a Long.
 */
data class ConversationPreviewApi(val id: String, val subject: String? = null, val preview: String = "", val threadCount: Int = 0)

data class ConversationApi(val id: Long, val subject: String? = null)

data class ConversationThreadsApi(val items: List<ConversationThread> = emptyList())

@Parcelize
data class BeaconAttachment(val id: String, val filename: String) : Parcelable

data class CustomField(val id: Int, val name: String, val required: Boolean = false, var hidden: Boolean = false) {
    /**
     * True only when values holds a non-blank string under this field's id. With id 3, {3: "x"}
     * gives true, while {3: " "} or a map without key 3 gives false.
     */
    fun isValidPrefilledValue(values: Map<Int, String>) = !values[id].isNullOrBlank()
}

/**
 * A top-level val, so there is one instance, made once and shared by every use.
 */
val emptyCustomFieldValue = CustomFieldValue(0, "")

data class CustomFieldApi(val items: List<CustomField>)

data class CustomerBody(
    val name: String?,
    val company: String?,
    val jobTitle: String?,
    val avatar: String?,
    val attributes: Map<String, String>
)

data class CustomerStatusApi(val status: CustomerStatus)

enum class CustomerStatus {
    UPDATED, CREATED, NOT_FOUND;

    // UPDATED and CREATED both count as existing; only NOT_FOUND does not.
    fun customerExists() = this != NOT_FOUND
}

data class ConversationBody(
    val subject: String,
    val email: String,
    val message: String,
    val customFields: List<CustomFieldValue>,
    val attachments: List<String>,
    val timeline: List<TimelineEvent>,
    val sessionAttributes: Map<String, String>
)

/**
 * Unlike ConversationBody's attachments, this list may hold nulls.
 */
data class ConversationReplyBody(val message: String, val attachments: List<String?>)

data class TimelineEvent(val title: String, val url: String) {
    companion object {
        /**
         * Returns the same list, unchanged.
         */
        fun convertTimelineEventListForApi(events: List<TimelineEvent>) = events
    }
}
