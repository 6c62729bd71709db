package chat.sync

import android.content.SharedPreferences
import app.chat.ChatStateViewModel.ChatState
import app.chat.ChatStateViewModel.EndReason

/** The chat on this device: its state, how it ended, and the running chat's id and session token. */
internal class ChatDatastore(private val preferences: SharedPreferences) {

    var state: ChatState
        get() = ChatState.valueOf(preferences.getString(STATE, null) ?: ChatState.IDLE.name)
        set(value) = preferences.edit().putString(STATE, value.name).apply()

    var endReason: EndReason
        get() = EndReason.valueOf(preferences.getString(END_REASON, null) ?: EndReason.NOT_FINISHED.name)
        set(value) = preferences.edit().putString(END_REASON, value.name).apply()

    fun getChatId(): String = preferences.getString(CHAT_ID, null).orEmpty()

    fun sessionToken(): String = preferences.getString(SESSION_TOKEN, null).orEmpty()

    fun startSession(chatId: String, sessionToken: String) {
        preferences.edit().putString(CHAT_ID, chatId).putString(SESSION_TOKEN, sessionToken).apply()
    }

    /** Forgets the chat's session; its state stays as it ended. */
    fun clear() {
        preferences.edit().remove(CHAT_ID).remove(SESSION_TOKEN).apply()
    }

    private companion object {
        const val STATE = "chat_state"
        const val END_REASON = "chat_end_reason"
        const val CHAT_ID = "chat_id"
        const val SESSION_TOKEN = "chat_session_token"
    }
}
