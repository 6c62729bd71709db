/*
 * Wires the chat screen to an MVI view model: clicks and typing become ChatAction values, each
 * ChatViewState redraws the transcript and controls, and one-shot ChatEffect events drive toasts,
 * the file picker and closing. The header and rating views share one MotionSceneDelegate over the
 * screen's MotionLayout, and their own state is saved to and restored from the activity's bundle.
 * The end-chat dialog reports back through the listener methods, which become Leave or Close
 * actions.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachments.StringResolver
import app.ui.ext.TypingDetector
import app.ui.ext.openFile
import app.ui.ext.openFilePicker
import app.ui.ext.scrollToLastItem
import app.ui.ext.setVisibleOrGone
import beacon.chat.rating.ChatRatingView
import beacon.koin.BeaconKoinComponents
import chat.ChatAction
import chat.ChatEffect
import chat.ChatViewState
import chat.ChatViewState.ChatEndedReason
import chat.ChatViewStateUpdate
import chat.EndChatDialogFragment
import chat.view.ChatAdapter
import com.melvinia.beacon.internal.presentation.common.FullScreenImageActivity
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderView
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import com.melvinia.common.lifecycle.EventObserver
import com.melvinia.common.mvi.MviViewModel
import org.koin.core.component.inject
import kotlinx.android.synthetic.main.hs_beacon_activity_chat.chatMotionLayout

/**
 * The live chat screen: the header over the transcript, the compose bar, and the rating panel
 * shown when the chat ends. Leaving through the header's exit asks whether to end or hide the
 * chat.
 */
class ChatActivity : AppCompatActivity(), BeaconKoinComponents, EndChatDialogFragment.EndChatDialogListener {

    /**
     * Created in onCreate and handed to both the header and the rating view, which move the same
     * MotionLayout through it.
     */
    private lateinit var motionSceneDelegate: MotionSceneDelegate
    private lateinit var headerView: ChatHeaderView
    private lateinit var ratingView: ChatRatingView
    private val viewModel: MviViewModel<ChatAction, ChatViewState, ChatEffect> by inject()
    private val stringResolver: StringResolver by inject()
    /**
     * Adapter callbacks only forward to the view model: a failed message is retried by its id, a
     * failed upload is sent again by id, and an image tap opens the full-screen viewer.
     */
    private val adapter = ChatAdapter(
        messageFailToDeliverCallback = { viewModel.interpret(ChatAction.Retry(it.id)) },
        onOpenAttachment = { viewModel.interpret(ChatAction.Attachment(it)) },
        attachmentUploadFailsListener = { viewModel.interpret(ChatAction.SendPending(it.id)) },
        onImageTap = { url, _ -> startActivity(FullScreenImageActivity.createIntent(this, url)) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)

        motionSceneDelegate = MotionSceneDelegate(chatMotionLayout)
        headerView = ChatHeaderView.create(this, motionSceneDelegate)
        ratingView = ChatRatingView.create(this, motionSceneDelegate)

        headerView.setOnBackClickListener { onBackPressed() }
        headerView.setOnExitClickListener { showEndChatDialog() }

        // The chat is bound before restoring, and the ended extra is read only on a fresh start,
        // so a recreated screen takes the header and rating from the bundle instead of ending the
        // header again.
        bindChat()
        if (savedInstanceState != null) {
            headerView.restoreState(savedInstanceState)
            ratingView.restoreViewState2(savedInstanceState)
        } else if (intent.getBooleanExtra(EXTRA_IS_CHAT_ENDED, false)) {
            // Jumps straight to the ended header without animation, for a screen opened on a chat
            // that is already over.
            headerView.endChat(shouldAnimate = false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        headerView.saveState(outState)
        ratingView.saveViewState2(outState)
    }

    /** Binds the chat's reducer: the transcript, the compose bar and the email asked for, in and out. */
    private fun bindChat() {
        ActivityCompat.requireViewById<RecyclerView>(this, R.id.chatHistoryRecycler).apply {
            // stackFromEnd keeps a short transcript against the bottom, next to the compose bar.
            layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
            adapter = this@ChatActivity.adapter
            // Each new row of the transcript comes into view as it arrives.
            this@ChatActivity.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = scrollToLastItem()
            })
        }
        val input = ActivityCompat.requireViewById<EditText>(this, R.id.chatMessageInput)
        // The detector's typing flag maps to Typing or StopTyping; TYPING_SECONDS is passed
        // through to it.
        input.addTextChangedListener(TypingDetector({ typing ->
            viewModel.interpret(if (typing) ChatAction.Typing else ChatAction.StopTyping)
        }, TYPING_SECONDS))
        // Sends the text as a Start action; the box is cleared only when the MessageSent effect
        // comes back.
        ActivityCompat.requireViewById<View>(this, R.id.chatSendButton).setOnClickListener { viewModel.interpret(ChatAction.Start(input.text.toString())) }
        // The picker does not open here: the model answers CheckLimit with Attach, which opens it,
        // or Error, which shows the limit toast.
        ActivityCompat.requireViewById<View>(this, R.id.chatAttachButton).setOnClickListener { viewModel.interpret(ChatAction.CheckLimit) }
        ActivityCompat.requireViewById<View>(this, R.id.chatEmailSubmit).setOnClickListener {
            viewModel.interpret(ChatAction.Submit(ActivityCompat.requireViewById<EditText>(this, R.id.chatEmailInput).text.toString()))
        }
        ActivityCompat.requireViewById<TextView>(this, R.id.chatEndedHistory).apply {
            text = stringResolver.previousMessagesOption
            setOnClickListener { startActivity(BeaconActivity.createPreviousMessagesIntent(this@ChatActivity)).also { finish() } }
        }
        // Any event from the rating view finishes the chat through the model.
        ratingView.eventLiveData.observe(this, EventObserver { viewModel.interpret(ChatAction.Finish) })
        lifecycle.addObserver(viewModel.lifecycleObserver)
        viewModel.states.observe(this, ::render)
        viewModel.events.observe(this, EventObserver(::reactTo))
        // StartAction is sent last, after the lifecycle observer, states and events are hooked up.
        viewModel.interpret(ChatAction.StartAction())
    }

    /**
     * Every state resubmits the events and sets the email box, send button and attach button;
     * viewStateUpdate then picks at most one header or rating change. An AGENT_ASSIGNED with no
     * assigned agent changes nothing.
     */
    private fun render(state: ChatViewState) {
        adapter.submitEvents(state.events)
        ActivityCompat.requireViewById<View>(this, R.id.chatEmailContainer).setVisibleOrGone(state.missingEmail)
        ActivityCompat.requireViewById<View>(this, R.id.chatSendButton).isEnabled = !state.isCreatingChat
        ActivityCompat.requireViewById<View>(this, R.id.chatAttachButton).setVisibleOrGone(state.photoVisible)
        when (state.viewStateUpdate) {
            ChatViewStateUpdate.AGENTS_LOADED -> headerView.updateAgents(state.agents)
            ChatViewStateUpdate.AGENT_ASSIGNED -> state.assignedAgent?.let {
                headerView.setAssignedAgent(it)
                ratingView.bindAssignedAgent(it)
            }
            ChatViewStateUpdate.AGENT_LEFT, ChatViewStateUpdate.AWAITING_AGENT -> headerView.setAgents(state.agents)
            ChatViewStateUpdate.RATE_CHAT -> {
                headerView.endChat()
                // The header is ended first, then the rating view asks for a rating only.
                ratingView.requestRatingOnly()
            }
            ChatViewStateUpdate.ENDED -> renderEnded(state.chatEndedReason)
            else -> Unit
        }
    }

    private fun renderEnded(reason: ChatEndedReason?) {
        // A chat the user closed before it was in progress just finishes the screen, with no ended
        // panel.
        if (reason is ChatEndedReason.UserClosedChatNotInProgress) return finish()
        headerView.endChat()
        ActivityCompat.requireViewById<View>(this, R.id.chatInputContainer).setVisibleOrGone(false)
        ActivityCompat.requireViewById<View>(this, R.id.chatEndedContainer).setVisibleOrGone(true)
        // Null for any reason other than Default, so both options then read as off: the history
        // link is hidden and the message uses the non-transcript text.
        val options = reason as? ChatEndedReason.Default
        ActivityCompat.requireViewById<TextView>(this, R.id.chatEndedMessage).text =
            if (options?.showEmailTranscript == true) stringResolver.chatTranscriptNote else stringResolver.format(null)
        ActivityCompat.requireViewById<View>(this, R.id.chatEndedHistory).setVisibleOrGone(options?.showRestoreHistory == true)
    }

    /**
     * Each effect arrives once through EventObserver; the upload progress effects need no UI here.
     */
    private fun reactTo(effect: ChatEffect) {
        when (effect) {
            ChatEffect.MessageSent -> ActivityCompat.requireViewById<EditText>(this, R.id.chatMessageInput).text.clear()
            ChatEffect.Attach -> openFilePicker()
            ChatEffect.Error -> toast(stringResolver.chatAttachmentLimit)
            is ChatEffect.AttachmentError -> toast(effect.error.message.orEmpty())
            is ChatEffect.AttachmentDownloaded -> openFile(Uri.fromFile(effect.file))
            ChatEffect.DownloadFailed -> toast(stringResolver.chatDownloadFailed)
            ChatEffect.NoAgents -> toast(stringResolver.chatNoAgents)
            ChatEffect.Close -> showEndChatDialog()
            ChatEffect.Hold -> toast(stringResolver.chatHoldOn)
            ChatEffect.Exit -> finish()
            ChatEffect.ShowUploadingAttachment, ChatEffect.AttachmentUploaded -> Unit
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    @Deprecated("The file picker's result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Null, so nothing is sent, when the request code differs, the result isn't OK or no URI
        // came back.
        val uri = data?.data.takeIf { requestCode == FILE_PICKER_REQUEST && resultCode == RESULT_OK } ?: return
        viewModel.interpret(ChatAction.SendAttachment(uri))
    }

    @Deprecated("Back asks the chat what to do")
    override fun onBackPressed() {
        // Does not call super: the model decides, answering with Close to show the end-chat dialog
        // or Exit to finish. The header's back button comes here too.
        viewModel.interpret(ChatAction.Back(true))
    }

    private fun showEndChatDialog() {
        EndChatDialogFragment.newInstance().show(supportFragmentManager, END_CHAT_DIALOG_TAG)
    }

    /**
     * The chat goes on without the screen.
     */
    override fun onHideChat() {
        viewModel.interpret(ChatAction.Leave)
        finish()
    }

    /**
     * The chat ends; its end reaches the header through the chat's state.
     */
    override fun onEndChat() {
        viewModel.interpret(ChatAction.Close)
    }

    companion object {
        private const val EXTRA_IS_CHAT_ENDED = "com.melvinia.beacon.ui.EXTRA_IS_CHAT_ENDED"
        private const val END_CHAT_DIALOG_TAG = "EndChatDialogFragment"
        /**
         * The same code BeaconActivity checks for its picker results.
         */
        private const val FILE_PICKER_REQUEST = 1009
        private const val TYPING_SECONDS = 3L

        /**
         * Opens the chat in place of a chat screen left open (as a notification does), so the chat
         * shows on one screen; [isChatEnded] opens it on an ended chat (the "chat ended" notification).
         */
        fun createIntent(context: Context, isChatEnded: Boolean = false): Intent =
            Intent(context, ChatActivity::class.java).putExtra(EXTRA_IS_CHAT_ENDED, isChatEnded)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
