/*
 * Tracks a chat's lifecycle in two places. Each transition method first writes the ChatState into
 * the shared ChatDatastore, and initialize and finish also write the EndReason. It then posts a
 * matching ChatUiState to observers. The query methods read only the datastore, so they see a
 * transition as soon as its method returns, before the posted UI value reaches observers.
 */
package app.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import chat.sync.ChatDatastore
import com.melvinia.beacon.internal.data.remote.chat.UserApi

internal class ChatStateViewModel(private val chatDatastore: ChatDatastore) {

    enum class ChatState {
        IDLE,
        INITIAL,
        MISSING_EMAIL,
        CREATED,
        AWAITING_AGENT,
        STARTED,
        FINISHED
    }

    enum class EndReason {
        USER_END_CHAT,
        USER_END_CHAT_UNASSIGNED,
        AGENT_END_CHAT,
        STALE_UNASSIGNED,
        STALE_USER_ACTIVITY,
        NOT_FINISHED,
        NO_AGENTS_AVAILABLE
    }

    private val liveState = MutableLiveData<ChatUiState>()
    /**
     * postValue hands the value to the main thread later, so if several transitions are posted
     * before it runs, observers receive only the last one.
     */
    val state: LiveData<ChatUiState>
        get() = liveState

    fun awaitAgent() {
        chatDatastore.state = ChatState.AWAITING_AGENT
        liveState.postValue(ChatUiState.AwaitingAgent)
    }

    fun startWithAgent(agent: UserApi) {
        chatDatastore.state = ChatState.STARTED
        liveState.postValue(ChatUiState.Started(agent))
    }

    /**
     * The reason is stored in the datastore next to FINISHED and is also carried in the posted
     * Finished value.
     */
    fun finish(reason: EndReason) {
        chatDatastore.state = ChatState.FINISHED
        chatDatastore.endReason = reason
        liveState.postValue(ChatUiState.Finished(reason))
    }

    fun create() {
        chatDatastore.state = ChatState.CREATED
        liveState.postValue(ChatUiState.Created)
    }

    fun isStarted(): Boolean = chatDatastore.state == ChatState.STARTED

    /**
     * Active means CREATED, AWAITING_AGENT or STARTED; for example, after requireEmail
     * (MISSING_EMAIL) or after finish this returns false.
     */
    fun isActive(): Boolean = chatDatastore.state in activeStates

    /** The chat ended and its data are still on this device (removed once a screen shows the end). */
    fun isEndUnseen(): Boolean = chatDatastore.state == ChatState.FINISHED && chatDatastore.getChatId().isNotEmpty()

    /**
     * Resets endReason to NOT_FINISHED, so a reason stored by an earlier finish is replaced when a
     * new chat starts.
     */
    fun initialize() {
        chatDatastore.state = ChatState.INITIAL
        chatDatastore.endReason = EndReason.NOT_FINISHED
        liveState.postValue(ChatUiState.Initial)
    }

    fun requireEmail() {
        chatDatastore.state = ChatState.MISSING_EMAIL
        liveState.postValue(ChatUiState.MissingEmail)
    }

    fun setIdle() {
        chatDatastore.state = ChatState.IDLE
        liveState.postValue(ChatUiState.Idle)
    }

    /**
     * Mirrors ChatState one to one, except that Started and Finished carry the agent and the end
     * reason.
     */
    sealed class ChatUiState {
        object Initial : ChatUiState()
        object MissingEmail : ChatUiState()
        object Created : ChatUiState()
        object AwaitingAgent : ChatUiState()
        data class Started(val agent: UserApi) : ChatUiState()
        data class Finished(val reason: EndReason) : ChatUiState()
        object Idle : ChatUiState()
    }

    /**
     * The states checked by isActive; INITIAL, MISSING_EMAIL, IDLE and FINISHED are deliberately
     * absent.
     */
    private companion object {
        private val activeStates = arrayOf(
            ChatState.CREATED,
            ChatState.STARTED,
            ChatState.AWAITING_AGENT
        )
    }
}
