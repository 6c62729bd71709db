package com.melvinia.beacon.internal.data.remote.chat

import app.attachments.AttachmentUploader
import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import java.io.FileNotFoundException
import java.io.IOException
import retrofit2.HttpException

/**
 * The customer's side of a live chat over the help API. Calls are made with the chat session
 * token that the beacon API gives this install (fetched once and kept); the calls that are given
 * a token use that one. Every failure of the server or the connection is thrown as a
 * [ChatApiThrowable].
 */
class ChatApiClient internal constructor(
    private val datastore: BeaconDatastore,
    private val beaconApiService: BeaconApiService,
    private val chatApiService: ChatApiService,
    private val attachmentHelper: AttachmentUploader
) {
    @Volatile
    private var sessionToken: String? = null

    /** Starts a chat under chatId for the signed-in customer; the chat waits for an agent. */
    @Throws(ChatApiThrowable::class)
    suspend fun startChat(
        chatId: String,
        subject: String,
        timelineEvents: List<TimelineEvent>,
        deviceIdToSubscribe: String,
        sessionAttributes: Map<String, String>
    ): ChatEnvelopeApi = call {
        val body = ChatStartBodyApi(
            id = chatId,
            subject = subject,
            email = datastore.email,
            name = datastore.name,
            timeline = TimelineEvent.convertTimelineEventListForApi(timelineEvents),
            deviceId = deviceIdToSubscribe,
            sessionAttributes = sessionAttributes
        )
        chatApiService.startChat(authHeader(), datastore.beaconId, body)
    }

    /** The current chat as the server has it: its agent, whether the agent is typing, its end. */
    @Throws(ChatApiThrowable::class)
    suspend fun getChat(): ChatEnvelopeApi = call {
        chatApiService.chat(authHeader(), datastore.beaconId)
    }

    /** Every event of the current chat, oldest first. */
    @Throws(ChatApiThrowable::class)
    suspend fun getAllChatEvents(): List<ChatEventApi> = call {
        chatApiService.events(authHeader(), datastore.beaconId).items
    }

    @Throws(ChatApiThrowable::class)
    suspend fun getChatEvent(id: String): ChatEventApi = call {
        chatApiService.event(authHeader(), datastore.beaconId, id)
    }

    /** Sends a text message under the event id made here; the server keeps that id. */
    @Throws(ChatApiThrowable::class)
    suspend fun addMessage(sessionToken: String, eventId: String, body: String?): ChatEventApi = call {
        chatApiService.addMessage(bearer(sessionToken), datastore.beaconId, ChatMessageBodyApi(eventId, body))
    }

    /**
     * Uploads the attachment's local file. The server answers with the new message event that
     * holds it, under ids of its own.
     */
    @Throws(ChatApiThrowable::class, FileNotFoundException::class)
    suspend fun addAttachment(token: String, attachment: ChatAttachmentApi): ChatEventApi {
        val uri = attachment.localUri ?: throw FileNotFoundException("Attachment ${attachment.name} has no local file")
        val part = attachmentHelper.createMultipartPart(fileUri = uri, fileName = attachment.name, formDataName = "file")
        return call { chatApiService.addAttachment(bearer(token), datastore.beaconId, part) }
    }

    /** Tells the agent that the customer has closed the help screens. */
    @Throws(ChatApiThrowable::class)
    suspend fun sendBeaconClosedEvent() {
        call {
            val response = chatApiService.beaconClosed(authHeader(), datastore.beaconId)
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    /** The customer ends the current chat. */
    @Throws(ChatApiThrowable::class)
    suspend fun endChat(): ChatEnvelopeApi = call {
        chatApiService.endChat(authHeader(), datastore.beaconId)
    }

    /** Tells the agent whether the customer is typing. */
    @Throws(ChatApiThrowable::class)
    suspend fun sendTyping(typing: Boolean) {
        call {
            val response = chatApiService.typing(authHeader(), datastore.beaconId, ChatTypingBodyApi(typing))
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    private suspend fun authHeader(): String {
        val token = sessionToken ?: beaconApiService.getSessionToken().also { sessionToken = it }
        return bearer(token)
    }

    private fun bearer(token: String) = "Bearer $token"

    private suspend fun <T> call(block: suspend () -> T): T =
        try {
            block()
        } catch (e: HttpException) {
            throw ChatApiThrowable(e.code(), "Chat API answered ${e.code()}: ${e.message()}", e)
        } catch (e: IOException) {
            throw ChatApiThrowable(ChatApiThrowable.NO_RESPONSE, "Chat API not reached: ${e.message}", e)
        }
}
