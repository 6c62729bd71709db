/*
 * Implements BeaconApiService with no network. Most calls suspend for 1.5 seconds through
 * simulateDelay and then parse one of the fixed JSON strings in the companion object with the
 * shared MoshiJsonProvider.moshi instance. Write calls such as sendReply or deleteThread only wait
 * and return. Ids, page numbers, query text and other arguments are never read, so repeated calls
 * to one method give equal results. No state is kept between calls, so they can run in any order,
 * and each parse happens anew on every call.
 */
package app.beacon.remote

import app.data.MoshiJsonProvider
import app.json.JsonProvider
import app.model.Attachment
import app.model.ContactFormValues

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.internal.domain.model.TokenApi
import com.melvinia.beacon.model.BeaconUser

import kotlinx.coroutines.delay

import okhttp3.ResponseBody

/**
 * Offline stand-in for the Beacon API that answers with canned JSON after a short delay.
 */
class MockBeaconApi(
    private val parser: JsonProvider
) : BeaconApiService {

    /**
     * Funnels the wait into one place so the delay length changes for all methods at once;
     * getSessionToken, getCustomFieldValue and downloadFile never call it and return immediately.
     */
    private suspend fun simulateDelay() {
        // kotlinx.coroutines delay suspends the calling coroutine for 1500 ms without blocking its
        // thread, and throws CancellationException if that coroutine is cancelled while waiting,
        // so a cancelled caller never receives the parsed value.
        delay(1500)
    }

    /**
     * Waits first and then parses, so a failing parse surfaces only after the 1.5 second wait.
     */
    override suspend fun getConfig(): BeaconConfigApi {
        simulateDelay()
        // Moshi caches adapters per type, so asking for the adapter on each call reuses the same
        // one. The !! turns a null parse result into NullPointerException, while a body that does
        // not match the class makes Moshi throw JsonDataException.
        return MoshiJsonProvider.moshi.adapter(
            BeaconConfigApi::class.java
        ).fromJson(beaconConfigJson)!!
    }

    /**
     * Reads only the count field of conversationCountJson, so the unread count is always 75.
     */
    override suspend fun getUnreadCount(): Int {
        simulateDelay()
        return MoshiJsonProvider.moshi.adapter(
            BeaconConversationsCountApi::class.java
        ).fromJson(conversationCountJson)!!.count

    }

    /**
     * Has no delay. The Elvis fallback string is returned only if fromJson yields null or the
     * parsed token field is null; otherwise the token text from tokenJson comes back.
     */
    override suspend fun getSessionToken(): String {
        return MoshiJsonProvider.moshi
            .adapter(TokenApi::class.java)
            .fromJson(tokenJson)?.token ?: "anonymous_chat_token"
    }

    /**
     * Accepts any token and reports success after the wait; nothing is kept for later calls.
     */
    override suspend fun registerPushToken(token: String): Boolean {
        simulateDelay()
        return true
    }

    /**
     * Parses before waiting, unlike most methods here, so a body that fails to parse throws at
     * once rather than after 1.5 seconds.
     */
    override suspend fun getArticles(): List<ArticleApi> {
        val result = MoshiJsonProvider.moshi.adapter(
            ArticleSuggestionsResponseApi::class.java
        ).fromJson(articleSuggestionsJson)
        val converter = BeaconArticlesSuggestionConverter()

        simulateDelay()

        // A null parse result or null items list becomes an empty list instead of throwing.
        // Otherwise each of the five entries, three of type article and two of type link, goes
        // through converter.map, and List.map keeps the count, so five elements come back.
        return (result?.items ?: emptyList()).map { converter.map(it) }
    }

    /**
     * Ignores query and page, so every search and every page returns the same two results with
     * paging that reads page 1 of 4, 20 per page, 75 in total.
     */
    override suspend fun searchArticles(query: String, page: Int): ArticleSearchResponseApi {
        val result = MoshiJsonProvider.moshi.adapter(
            ArticleSearchResponseApi::class.java
        ).fromJson(articleSearchJson)
        simulateDelay()
        // Unlike getArticles there is no empty fallback; a null parse result throws
        // NullPointerException here, after the wait.
        return result!!
    }

    /**
     * The articleId is ignored, so every article opens the same detail record with its HTML text
     * and two related entries.
     */
    override suspend fun getArticleDetails(articleId: String): ArticleDetailsApi {
        simulateDelay()

        return MoshiJsonProvider.moshi.adapter(
            ArticleDetailsApi::class.java
        ).fromJson(articleDetailsJson)!!
    }

    /**
     * Returns UPDATED for any user after the wait, without parsing any JSON.
     */
    override suspend fun getCustomerStatus(beaconUser: BeaconUser): CustomerStatus {
        simulateDelay()
        return CustomerStatus.UPDATED
    }

    /**
     * Returns the same fixed id string for every attachment, so several uploads in one session all
     * share one id.
     */
    override suspend fun uploadAttachment(attachment: Attachment): String {
        simulateDelay()
        return "MOCK_ATTACHMENT_ID"
    }

    /**
     * All four inputs are ignored and the same fixed id string comes back each time.
     */
    override suspend fun createConversation(
        formFieldValues: ContactFormValues,
        customFieldValues: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String {
        simulateDelay()
        return "MOCK_CONVO_ID"
    }

    /**
     * The page number is ignored: every page yields the same two conversations, and the paging
     * block always reports page 1 of 4 with 75 in total, so a caller that pages until page equals
     * pages never reaches that end through this method.
     */
    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        simulateDelay()

        return MoshiJsonProvider.moshi.adapter(
            BeaconConversationsApi::class.java
        ).fromJson(conversationsJson)!!
    }

    /**
     * Both id and page are ignored; the body always holds three message threads and paging that
     * reports page 3 of 4, 10 per page, 32 in total.
     */
    override suspend fun getConversationThreads(
        id: String,
        page: Int
    ): ConversationThreadsApi {
        simulateDelay()

        return MoshiJsonProvider.moshi.adapter(
            ConversationThreadsApi::class.java
        ).fromJson(threadsJson)!!
    }

    /**
     * Any id yields the single conversation in conversationJson, whose threads object carries its
     * own paging block.
     */
    override suspend fun getConversation(id: String): ConversationApi {
        simulateDelay()

        return MoshiJsonProvider.moshi.adapter(
            ConversationApi::class.java
        ).fromJson(conversationJson)!!
    }

    override suspend fun downloadAttachment(
        conversationId: String,
        attachmentId: String
    ): ResponseBody {
        simulateDelay()
        throw RuntimeException("MOCK not implemented")
    }

    override suspend fun downloadFile(attachmentUrl: String): ResponseBody {
        throw RuntimeException("MOCK not implemented")
    }

    /**
     * Returns true for any id, so existence checks pass after the wait.
     */
    override suspend fun checkConversationExists(id: String): Boolean {
        simulateDelay()
        return true
    }

    /**
     * Waits and returns Unit; the message and attachment ids are not stored, so a later
     * getConversationThreads still returns the same three threads.
     */
    override suspend fun sendReply(
        conversationId: String,
        message: String,
        attachments: List<String?>
    ) {
        simulateDelay()
    }

    /**
     * The feedback body is dropped after the wait.
     */
    override suspend fun submitArticleFeedback(
        articleId: String,
        feedback: ArticleFeedbackBodyApi
    ) {
        simulateDelay()
    }

    /**
     * Returns the five agents in agentsJson. The ?. followed by !! means a null parse result and a
     * null items list both end in NullPointerException.
     */
    override suspend fun getAgents(): List<BeaconAgent> {
        simulateDelay()
        return MoshiJsonProvider.moshi.adapter(
            AgentsApi::class.java
        ).fromJson(agentsJson)?.items!!
    }

    /**
     * Nothing is removed, so the thread still appears in later thread and conversation results.
     */
    override suspend fun deleteThread(conversationId: String, threadId: String) {
        simulateDelay()
    }

    /**
     * Yields two custom fields: an optional single-line field with an empty options list, and a
     * required dropdown with two options whose ids are 1 and 5.
     */
    override suspend fun getCustomFields(): List<CustomField> {
        simulateDelay()

        return MoshiJsonProvider.moshi.adapter(
            CustomFieldApi::class.java
        ).fromJson(customFieldsJson)?.items!!
    }

    override suspend fun getCustomFieldValue(name: String): String {
        return MoshiJsonProvider.moshi
            .adapter(TokenApi::class.java)
            .fromJson(tokenJson)?.token ?: "chat_token"
    }

    /**
     * Holds the fixed response bodies as raw triple-quoted strings. Their leading and trailing
     * whitespace counts as JSON whitespace, so the indentation does not affect parsing.
     */
    companion object {

        /**
         * Single-field object read by getSessionToken and getCustomFieldValue through the TokenApi
         * adapter.
         */
        private val tokenJson: String = """
        {
            "token":"MOCK_JWT_TOKEN_PLACEHOLDER"
        }
        """


        /**
         * Body for getConfig with nested display, messaging and labels objects, where messaging
         * holds the contact form flags. Keys that BeaconConfigApi does not declare are skipped by
         * Moshi rather than causing an error.
         */
        private val beaconConfigJson = """
        {
            "id": "beaconId",
            "name":"Beacon 1",
            "display": {
                "style":"iconAndText",
                "text":"text label",
                "textAlign":"left",
                "iconImage":"beacon",
                "color":"#32a8d9",
                "postiton":"right",
                "zIndex":1050,
                "showPoweredBy":true
            },
            "docsEnabled":true,
            "messagingEnabled": true,
            "messaging": {
                "expectedResponseTime": "hrs",
                "authType":"basic",
                "chatEnabled":true,
                "contactForm":{
                    "showName":false,
                    "showSubject":false,
                    "allowAttachments":true,
                    "customFieldsEnabled":true
                }
            },
            "labels": {
                "searchLabel":"What can we help you with?",
                "noResultsLabel":"Our own text for no results"
            }
         }
        """

        /**
         * Body for getArticleDetails: id, name, url, HTML text and a related array of two entries,
         * each with id, name and url.
         */
        private val articleDetailsJson = """
            {
                "id":"52b467e9e4b0a3b4e5ec644c",
                "name":"Manage multiple Docs sites",
                "text":"<html><body><p> You might want to create different Docs ss.&nbsp</p></body></html>",
                "related":[
                    {
                        "id":"524db929e4b0c2199a391f39",
                        "name":"Email commands ",
                        "url":"http://docs.acmedesk.example/article/43-email-commands"
                    },
                    {
                        "id":"52b5b007e4b0a3b4e5ec64da",
                        "name":"How mailboxes work in Acme Desk",
                        "url":"http://docs.acmedesk.example/article/231-mailboxes"
                    }
                ],
                "url":"http://docs.acmedesk.example/article/229-multiple-docs-sites"
            }
        """


        /**
         * Single-line body for getArticles. Each of the five items pairs a type with a suggestion
         * object whose keys differ by type: article suggestions carry id, name and url, link
         * suggestions carry url and text.
         */
        private val articleSuggestionsJson = """
            {"items":[{"type":"article","suggestion":{"id":"54f0a3e8e4b086c0c096a1de","name":"Mock working with variables","url":"http://docs.samplecorp.example/article/468-variables"}},{"type":"article","suggestion":{"id":"525552b4e4b0fc33a10a7ca1","name":"Forward from Outlook.com and Office365","url":"http://docs.samplecorp.example/article/76-office-outlook-forwarding"}},{"type":"article","suggestion":{"id":"525216e7e4b00055e61de9d4","name":"Enable and respond to email notifications","url":"http://docs.samplecorp.example/article/67-email-notifications"}},{"type":"link","suggestion":{"url":"http://acmedesk.example","text":"Acme Desk"}},{"type":"link","suggestion":{"url":"http://bbc.co.uk","text":"BBC News"}}]}
        """


        /**
         * Body for searchArticles: two items, each with id, name, preview and url, followed by a
         * paging object.
         */
        private val articleSearchJson = """
        {
           "items":[
              {
                 "id":"524db929e4b0c2199a391f39",
                 "name":"Mock Email commands ",
                 "preview":"Email commands allow you to update Acme Desk conversations via your email client...",
                 "url":"http://docs.acmedesk.example/article/43-email-commands"
              },
              {
                 "id":"52b5b007e4b0a3b4e5ec64da",
                 "name":"Mock How mailboxes work in Acme Desk",
                 "preview":"A mailbox in Acme Desk is like any other inbox: it holds email. Your support team will work ...",
                 "url":"http://docs.acmedesk.example/article/231-mailboxes"
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }
        """


        /**
         * Body for getConversations: two conversations, each with an id, thread count, subject,
         * first and last thread previews with creator objects, and two participants, then one
         * paging object for the list.
         */
        private val conversationsJson = """
        {
           "items":[
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"Mock I need help!",
                 "firstThread": {
                    "preview": "I’d like a refund for this month’s subscription as your service has been consistenly crashing",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Harry Hoola",
                        "initials": "HH",
                        "image": "https://images.acmedesk.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Mock Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Sutton",
                        "initials": "DS",
                        "image": "https://images.acmedesk.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Sutton",
                      "initials":"DS",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    {
                      "name":"Noel Fisher",
                      "initials":"NF",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    }
                 ]
              },
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"I need help!",
                 "firstThread": {
                    "preview": "I need help adding a team member",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Harry Hoola",
                        "initials": "HH",
                        "image": "https://images.acmedesk.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Sutton",
                        "initials": "DS",
                        "image": "https://images.acmedesk.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Sutton",
                      "initials":"DS",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    {
                      "name":"Noel Fisher",
                      "initials":"NF",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    }
                 ]
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }


            """

        /**
         * Body for getConversationThreads: three items of type message, all created by type self,
         * each with an empty attachments array, followed by paging.
         */
        private val threadsJson = """
           {
            "items": [{
                "id": 1637063678,
                "createdAt": "2018-06-08T09:19:16.000Z",
                "body": "Best",
                "type": "message",
                "customerViewed": false,
                "preview": "Best",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637059200,
                "createdAt": "2018-06-08T09:16:11.000Z",
                "body": "Test",
                "type": "message",
                "customerViewed": false,
                "preview": "Test",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637034514,
                "createdAt": "2018-06-08T08:59:46.000Z",
                "body": "This is a ALLL my message",
                "type": "message",
                "customerViewed": false,
                "preview": "This is a ALLL my message",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }],
            "paging": {
                "page": 3,
                "pages": 4,
                "pageSize": 10,
                "count": 32
            }
        }
        """

        /**
         * Body for getConversation: subject, two participants and a nested threads object with two
         * items and its own paging, separate from the list paging in conversationsJson.
         */
        private val conversationJson = """
        {
          "id":1234,
          "subject":"I need help!",
          "participants": [
            {
              "name":"Dale Sutton",
              "initials":"DS",
              "image":"https://cdn2.acmedesk.example/users/1.1.jpg"
            },
            {
              "name":"Noel Fisher",
              "initials":"NF",
              "image":"https://cdn2.acmedesk.example/users/1.2.jpg"
            }
           ],
           "threads": {
               "items":[
                {
                   "id":1234,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Hello can you help me please ...",
                   "createdBy": {
                      "type": "user",
                      "name": "Dale Sutton",
                      "initials": "DS",
                      "image": "https://images.acmedesk.example/users/4.541.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                },
                {
                   "id":1235,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Of course sir, what do you need?",
                   "createdBy": {
                      "type": "user",
                      "name": "Dean Garner",
                      "initials": "DG",
                      "image": "https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    "uploadAttachmentStates" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                }
             ],
             "paging" : {
                "page" : 1,
                "pages" : 4,
                "pageSize" : 20,
                "count" : 75
             }
          }
        }
        """


        /**
         * Body for getAgents: five items, each holding name, initials and an image URL, read
         * through AgentsApi's items list.
         */
        private val agentsJson = """
        {
            "items": [
                {
                    "name": "Alice Ford",
                    "initials": "AF",
                    "image": "https://images.acmedesk.example/users/4338.494.jpg"
                },
                {
                    "name": "Ben Stone",
                    "initials": "BS",
                    "image": "https://images.acmedesk.example/users/4359.536.jpg"
                },
                {
                    "name": "Buddy Tester",
                    "initials": "BT",
                    "image": "https://images.acmedesk.example/users/4351.538.jpg"
                },
                {
                    "name": "Cora Irving",
                    "initials": "CI",
                    "image": "https://1.gravatar.com/avatar/00000000000000000000000000000000"
                },
                {
                    "name": "Carl Burton",
                    "initials": "CB",
                    "image": "https://images.acmedesk.example/users/4351.538.jpg"
                }
            ]
        }
        """


        /**
         * Body for getCustomFields. Each definition has id, required, type, name and options keys,
         * and dropdown options are id and label pairs.
         */
        private val customFieldsJson = """
        {
            "items": [{
              "id":5,
              "required":false,
              "type":"singleline",
              "name":"Trello Card",
              "options":[]
           },
           {
              "id":2,
              "required":true,
              "type":"dropdown",
              "name":"Favorite Color",
              "options":[
                 {
                    "id":1,
                    "label":"red"
                 },
                 {
                    "id":5,
                    "label":"blue"
                 }
              ]
           }
        ]
        }
            """

        /**
         * Holds only the count key, which getUnreadCount returns as 75.
         */
        private val conversationCountJson = """
            {
                "count" : 75
            }
            """

    }
}
