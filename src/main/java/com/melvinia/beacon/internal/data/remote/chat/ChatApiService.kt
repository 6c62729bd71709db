/*
 * Declares the Retrofit calls of a chat session: start the chat, read it and its events, send
 * messages and attachments, and report typing, closing and the end. Each call takes the
 * Authorization header and beaconId from the caller.
 */
package com.melvinia.beacon.internal.data.remote.chat

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The chat part of the help API, relative to its base address. The Authorization header carries
 * the chat session token ("Bearer <token>"); "chat" is the session's current chat, the one it
 * started last.
 */
interface ChatApiService {
    /**
     * Only startChat posts to chats; every later call addresses the session's current chat through
     * the singular chat path.
     */
    @POST("v1/beacons/{beaconId}/chats")
    suspend fun startChat(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Body body: ChatStartBodyApi): ChatEnvelopeApi

    @GET("v1/beacons/{beaconId}/chat")
    suspend fun chat(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String): ChatEnvelopeApi

    @GET("v1/beacons/{beaconId}/chat/events")
    suspend fun events(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String): ChatEventsApi

    @GET("v1/beacons/{beaconId}/chat/events/{eventId}")
    suspend fun event(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Path("eventId") eventId: String): ChatEventApi

    /**
     * The body carries the event id chosen on the device along with the text.
     */
    @POST("v1/beacons/{beaconId}/chat/events")
    suspend fun addMessage(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Body body: ChatMessageBodyApi): ChatEventApi

    /**
     * The file goes as one multipart part, and the answer is the message event the server creates
     * for it.
     */
    @Multipart
    @POST("v1/beacons/{beaconId}/chat/attachments")
    suspend fun addAttachment(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Part file: MultipartBody.Part): ChatEventApi

    /**
     * These calls return Response, so a non-2xx status does not throw here; ChatApiClient checks
     * isSuccessful and throws HttpException itself.
     */
    @POST("v1/beacons/{beaconId}/chat/closed")
    suspend fun beaconClosed(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String): Response<ResponseBody>

    @POST("v1/beacons/{beaconId}/chat/end")
    suspend fun endChat(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String): ChatEnvelopeApi

    @POST("v1/beacons/{beaconId}/chat/typing")
    suspend fun typing(@Header("Authorization") authHeader: String, @Path("beaconId") beaconId: String, @Body body: ChatTypingBodyApi): Response<ResponseBody>
}
