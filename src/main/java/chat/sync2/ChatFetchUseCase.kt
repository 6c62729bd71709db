package chat.sync2

import app.beacon.home.IdentifyCustomerUseCase
import app.chat.ChatStateViewModel
import chat.sync.ChatDatastore
import chat.sync.ChatEventRepository
import chat.sync.ChatRepository
import com.melvinia.beacon.BeaconDatastore
import app.beacon.remote.BeaconApiService
import pushnotification.PushRegistrar

/**
 * Creates a chat: asks for an email first where the visitor has none, ends at once when no agent
 * can answer, else starts the chat on the server and sends what was written while it started.
 */
internal class ChatFetchUseCase(
    private val beaconDatastore: BeaconDatastore,
    private val chatDatastore: ChatDatastore,
    private val chatViewModel: ChatStateViewModel,
    chatRepository: ChatRepository,
    private val chatAttachmentRepository: ChatAttachmentRepository,
    chatSessionStore: ChatEventRepository,
    private val pushRegistrar: PushRegistrar,
    private val identifyCustomerUseCase: IdentifyCustomerUseCase,
    private val chatBeaconRepository: BeaconApiService,
    private val chatStarter: ChatStarter,
    private val chatAgentAvailabilityUseCase: ChatAgentAvailabilityUseCase
) {
    /** [emailUserChatLifecycle] is true when the visitor has just given the email the chat asked for. */
    suspend fun createChat(emailUserChatLifecycle: Boolean) {
        if (!emailUserChatLifecycle && !beaconDatastore.userHasEmail()) {
            chatViewModel.requireEmail()
            return
        }
        identifyCustomerUseCase.identify()
        if (!chatAgentAvailabilityUseCase.isAvailable()) {
            chatViewModel.finish(ChatStateViewModel.EndReason.NO_AGENTS_AVAILABLE)
            return
        }
        if (pushRegistrar.shouldRegisterPushToken()) pushRegistrar.registerPushToken()
        val chat = chatStarter.startChat(emptyList(), beaconDatastore.pushToken)
        chatDatastore.startSession(chat.id, chatBeaconRepository.getSessionToken())
        chatViewModel.create()
        chatAttachmentRepository.sendWaitingEvents()
    }
}
