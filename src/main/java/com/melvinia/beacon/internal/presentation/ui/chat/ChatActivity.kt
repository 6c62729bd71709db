package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * TEMPORARY stand-in so the notification layer compiles; the real chat screen replaces it.
 */
class ChatActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_IS_CHAT_ENDED = "com.melvinia.beacon.ui.EXTRA_IS_CHAT_ENDED"

        fun createIntent(context: Context, isChatEnded: Boolean = false): Intent =
            Intent(context, ChatActivity::class.java).putExtra(EXTRA_IS_CHAT_ENDED, isChatEnded)
    }
}
