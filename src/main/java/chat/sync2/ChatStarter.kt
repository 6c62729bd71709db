/*
 * Starts a chat on the server through the API client and returns the server's envelope. The
 * request carries a freshly generated chat id, the given timeline events, the device id to
 * subscribe and the stored session attributes.
 */
package chat.sync2

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDB
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import chat.sync.ChatEventRepository
import chat.sync.ChatIdGenerator

internal class ChatStarter(
    private val chatApiClient: ChatApiClient,
    private val chatIdGenerator: ChatIdGenerator,
    private val eventRepository: ChatEventRepository,
    private val beaconDatastore: BeaconDatastore
) {

    suspend fun startChat(
        timelineEvents: List<TimelineEvent>,
        deviceIdToSubscribe: String
    ): ChatEnvelopeApi {
        // The subject is the body of the first stored subject event, or an empty string when no
        // such event exists.
        val firstSubjectEvent: ChatEventDB? = eventRepository.loadFirstSubjectEvent()
        return chatApiClient.startChat(
            chatId = chatIdGenerator.generateId(),
            subject = firstSubjectEvent?.body ?: "",
            timelineEvents = timelineEvents,
            deviceIdToSubscribe = deviceIdToSubscribe,
            sessionAttributes = beaconDatastore.sessionAttributes
        )
    }
}
