package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import beacon.chat.rating.ChatRatingView
import beacon.koin.BeaconKoinComponents
import chat.EndChatDialogFragment
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderView
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_activity_chat.chatMotionLayout

/**
 * The live chat screen: the header over the transcript, the compose bar, and the rating panel
 * shown when the chat ends. Leaving through the header's exit asks whether to end or hide the
 * chat.
 */
class ChatActivity : AppCompatActivity(), BeaconKoinComponents, EndChatDialogFragment.EndChatDialogListener {

    private lateinit var motionSceneDelegate: MotionSceneDelegate
    private lateinit var headerView: ChatHeaderView
    private lateinit var ratingView: ChatRatingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)

        motionSceneDelegate = MotionSceneDelegate(chatMotionLayout)
        headerView = ChatHeaderView.create(this, motionSceneDelegate)
        ratingView = ChatRatingView.create(this, motionSceneDelegate)

        headerView.setOnBackClickListener { onBackPressed() }
        headerView.setOnExitClickListener { showEndChatDialog() }

        if (savedInstanceState != null) {
            headerView.restoreState(savedInstanceState)
            ratingView.restoreViewState2(savedInstanceState)
        } else if (intent.getBooleanExtra(EXTRA_IS_CHAT_ENDED, false)) {
            headerView.endChat(shouldAnimate = false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        headerView.saveState(outState)
        ratingView.saveViewState2(outState)
    }

    private fun showEndChatDialog() {
        EndChatDialogFragment.newInstance().show(supportFragmentManager, END_CHAT_DIALOG_TAG)
    }

    /**
     * The chat goes on without the screen.
     */
    override fun onHideChat() {
        finish()
    }

    /**
     * The header shows the chat as ended.
     */
    override fun onEndChat() {
        headerView.endChat()
    }

    companion object {
        private const val EXTRA_IS_CHAT_ENDED = "com.melvinia.beacon.ui.EXTRA_IS_CHAT_ENDED"
        private const val END_CHAT_DIALOG_TAG = "EndChatDialogFragment"

        /**
         * Opens the chat; [isChatEnded] opens it on an ended chat (from the "chat ended"
         * notification).
         */
        fun createIntent(context: Context, isChatEnded: Boolean = false): Intent =
            Intent(context, ChatActivity::class.java).putExtra(EXTRA_IS_CHAT_ENDED, isChatEnded)
    }
}
