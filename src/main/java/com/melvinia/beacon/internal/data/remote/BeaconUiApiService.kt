/*
 * Declares the Retrofit calls of the help API for one beacon: chat tokens, conversations and their
 * threads, attachments, articles and search, push registration, customer identity, custom fields
 * and agents. Most paths take beaconId, and the conversation calls also take an Authorization
 * header built by the caller. Calls whose result is a model throw on a non-2xx answer. Calls
 * returning Response hand every status back for the caller to check. Calls returning Call run only
 * when the caller executes or enqueues them.
 */
package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.RegisterPushTokenRequestBodyApi
import com.melvinia.beacon.internal.core.model.SubscribePushRequestBodyApi
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationBody
import com.melvinia.beacon.internal.domain.model.ConversationReplyBody
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerBody
import com.melvinia.beacon.internal.domain.model.CustomerStatusApi
import com.melvinia.beacon.internal.domain.model.TokenApi
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The help API, relative to its base address.
 */
interface BeaconUiApiService {
    /**
     * The anonymous token is keyed by installId alone and sends no Authorization header, unlike
     * chatToken.
     */
    @GET("v1/beacons/{beaconId}/chat/token")
    suspend fun anonymousChatToken(@Path("beaconId") beaconId: String, @Query("installId") installId: String): TokenApi

    /**
     * page picks one page of the customer's conversations; conversationThreads pages a
     * conversation's threads the same way.
     */
    @GET("v1/beacons/{beaconId}/conversations")
    suspend fun conversations(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Query("page") page: Int): BeaconConversationsApi

    @GET("v1/beacons/{beaconId}/conversations/{id}/threads")
    suspend fun conversationThreads(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("id") id: String, @Query("page") page: Int): ConversationThreadsApi

    @POST("v1/beacons/{beaconId}/conversations/{id}/reply")
    suspend fun sendReply(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("id") id: String, @Body reply: ConversationReplyBody): Response<ResponseBody>

    @GET("v1/beacons/{beaconId}/conversations/{id}")
    suspend fun conversation(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("id") id: String): ConversationApi

    @GET("v1/beacons/{beaconId}/conversations/{id}/attachments/{attachmentId}")
    suspend fun downloadThreadAttachment(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("id") id: String, @Path("attachmentId") attachmentId: String): ResponseBody

    /**
     * Multipart upload: the file goes as one form part built by the caller, and the answer's
     * status is left for the caller to check.
     */
    @Multipart
    @POST("v1/beacons/{beaconId}/attachments")
    suspend fun uploadAttachment(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Part file: MultipartBody.Part): Response<ResponseBody>

    /**
     * Retrofit matches parameters by annotation, not position, so beaconId coming before the
     * header changes nothing in the request.
     */
    @PUT("v1/beacons/{beaconId}/conversations/{id}/threads/{threadId}/read")
    suspend fun markConversationThreadAsRead(@Path("beaconId") beaconId: String, @Header("Authorization") authHeader: String, @Path("id") id: String, @Path("threadId") threadId: String): Response<ResponseBody>

    @POST("v1/beacons/{beaconId}/conversations")
    suspend fun createConversation(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Body conversation: ConversationBody): Response<ResponseBody>

    @POST("v1/beacons/{beaconId}/conversations/{id}/subscribe")
    suspend fun subscribeToConversation(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("id") id: String, @Body body: SubscribePushRequestBodyApi): Response<ResponseBody>

    @GET("v1/beacons/{beaconId}/conversations/count")
    suspend fun conversationsCount(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String): Response<BeaconConversationsCountApi>

    @GET
    suspend fun beacon(@Url url: String): BeaconConfigApi

    /**
     * Returns a Call, so the request starts only when the caller executes or enqueues it, and the
     * caller can cancel it through that Call.
     */
    @GET("v1/beacons/{beaconId}/search")
    fun search(@Path("beaconId") beaconId: String, @Query("query") query: String, @Query("page") page: Int): Call<ArticleSearchResponseApi>

    @GET("v1/beacons/{beaconId}/articles/{articleId}")
    fun article(@Path("beaconId") beaconId: String, @Path("articleId") articleId: String, @Query("sessionId") sessionId: String): Call<ArticleDetailsApi>

    /**
     * Feedback is tied to installId through the query rather than to an Authorization header.
     */
    @POST("v1/beacons/{beaconId}/articles/{articleId}/feedback")
    suspend fun articleFeedback(@Path("beaconId") beaconId: String, @Path("articleId") articleId: String, @Query("installId") installId: String, @Body body: ArticleFeedbackBodyApi): Response<ResponseBody>

    @GET
    suspend fun downloadAttachment(@Url url: String): ResponseBody

    /**
     * Registers the device's push token under internalId, authorized by the header; the answer's
     * status is left to the caller.
     */
    @POST("v1/beacons/{beaconId}/devices/{internalId}/push")
    suspend fun registerPushToken(@Path("beaconId") beaconId: String, @Path("internalId") internalId: String, @Header("Authorization") authHeader: String, @Query("appId") appId: String, @Body token: RegisterPushTokenRequestBodyApi): Response<ResponseBody>

    /**
     * Unlike anonymousChatToken, this call needs an Authorization header, a customField path
     * segment and internalId.
     */
    @GET("v1/beacons/{beaconId}/chat/token/{customField}")
    suspend fun chatToken(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("customField") customField: String, @Query("internalId") internalId: String): TokenApi

    @POST("v1/beacons/{beaconId}/customer")
    suspend fun identifyCustomer(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Body customer: CustomerBody): CustomerStatusApi

    @GET("v1/beacons/{beaconId}/custom-fields")
    suspend fun customFields(@Path("beaconId") beaconId: String): CustomFieldApi

    /**
     * As with beacon, the caller gives the full agents address.
     */
    @GET
    suspend fun agents(@Url url: String): AgentsApi

    @GET
    fun suggestions(@Url url: String): Call<ArticleSuggestionsResponseApi>
}
