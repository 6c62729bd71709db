/*
 * Turns chat actions into view states and one-off effects. reduce routes each ChatAction to a
 * handler, and most handlers work in coroutines on appCoroutineScope, then publish through
 * postState or postEvent by copying lastViewState. After onStart, two LiveData sources feed back
 * into reduce: stored chat events arrive as MessagesLoaded, and distinct ChatUiState values from
 * chatState arrive as StateUpdate. Set-up (initChat), creation (createChat) and ending (endChat)
 * share the isCreatingChat flag and chatEndedReason in the view state. Two jobs order the work:
 * onStart may wait on chatSetUp before it observes state, and removeChatData waits on endLineItem
 * before it deletes chat data.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.attachments.AttachmentUploader
import app.attachments.StringResolver
import chat.ChatAction
import chat.ChatEffect
import chat.ChatViewState
import chat.ChatViewState.ChatEndedReason.Closed
import chat.ChatViewState.ChatEndedReason.Default
import chat.ChatViewState.ChatEndedReason.Dismissed
import chat.ChatViewState.ChatEndedReason.UnrecoverableError
import chat.ChatViewState.ChatEndedReason.UserClosedChatNotInProgress
import chat.ChatViewStateUpdate
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatErrorHandler
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.common.lifecycle.Event
import com.melvinia.common.lifecycle.EventObserver
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviReducer
import download.ChatRetryPolicy
import app.ui.ext.exhaustive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import chat.model.AttachmentUiModel
import chat.model.mapEvents
import app.chat.ChatMessageSender
import app.chat.ChatStateViewModel
import app.chat.ChatStateViewModel.ChatUiState
import chat.sync.ChatEventMapper
import chat.sync.ChatEventRepository
import timber.log.Timber
import chat.sync2.ChatAttachmentUploader
import chat.sync2.ChatCompositeRepository
import chat.sync2.ChatEventHandler
import chat.sync2.ChatFetchUseCase
import chat.sync2.ChatLocalRepository
import chat.sync2.ChatPreferencesStore
import chat.sync2.ChatPresenceRepository
import chat.sync2.ChatReadStateRepository
import chat.sync2.ChatSendUseCase
import chat.sync2.ChatTypingRepository
import chat.sync2.SaveLineItemUseCase as ChatUploadUseCase
import chat.sync2.ChatMessageSender as SendChatMessageUseCase

/**
 * Every handler builds its next state by copying lastViewState from the MviReducer base, so each
 * state posted carries forward every field the handler does not set.
 */
internal class ChatReducer(
    coroutineConfig: MviCoroutineConfig,
    override val reducerName: String,
    private val chatState: ChatStateViewModel,
    private val beaconDatastore: BeaconDatastore,
    private val helpBot: ChatMessageSender,
    private val chatEventRepository: ChatEventRepository,
    private val mapper: ChatEventMapper,
    private val chatEventSynchronizerService: ChatEventSynchronizerService,
    private val createChatUseCase: ChatFetchUseCase,
    private val initChatUseCase: ChatCompositeRepository,
    private val sendChatMessageUseCase: SendChatMessageUseCase,
    private val sendAttachmentUseCase: ChatAttachmentUploader,
    private val removeChatDataUseCase: ChatLocalRepository,
    private val userEndsChatUseCase: ChatTypingRepository,
    private val customerTypingUseCase: ChatPresenceRepository,
    private val helpBotTypingUseCase: ChatReadStateRepository,
    private val chatValidateEmailUseCase: ChatEventHandler,
    private val chatErrorHandler: ChatErrorHandler,
    private val attachmentHelper: AttachmentUploader,
    private val downloadAttachmentUseCase: ChatRetryPolicy,
    private val checkMaxAttachmentsUseCase: ChatPreferencesStore,
    private val clearChatNotificationUseCase: ChatSendUseCase,
    private val saveLineItemUseCase: ChatUploadUseCase,
    private val stringResolver: StringResolver
) : MviReducer<ChatAction, ChatViewState, ChatEffect>(coroutineConfig) {

    /**
     * The getter returns EMPTY on each read. handleStartAction and endChat compare lastViewState
     * with it to tell whether any state has been posted yet.
     */
    override val initialState: ChatViewState
        get() = ChatViewState.EMPTY

    override fun reduce(
        action: ChatAction,
        previousState: ChatViewState
    ) {
        // Close and Leave differ. Close runs leaveChat(false), which can end the chat locally.
        // Leave only reports the beacon closing while the chat is active.
        when (action) {
            is ChatAction.StartAction -> handleStartAction(action)
            is ChatAction.StateUpdate -> handleStateUpdate(action.update)
            is ChatAction.MessagesLoaded -> onEventsReceived(action.messages)
            is ChatAction.SendAttachment -> uploadAttachment(action.uri)
            is ChatAction.Back -> onBackPressed(action.fromBack)
            is ChatAction.CheckLimit -> checkAttachmentLimit()
            is ChatAction.Start -> startChat(action.message)
            is ChatAction.Attachment -> sendAttachment(action.model)
            is ChatAction.SendPending -> sendPendingAttachment(action.id)
            is ChatAction.Retry -> retryMessage(action.id)
            is ChatAction.Typing -> startCustomerTyping()
            is ChatAction.StopTyping -> stopCustomerTyping()
            is ChatAction.Close -> leaveChat(false)
            is ChatAction.Leave -> sendCloseEvent()
            is ChatAction.Submit -> submitEmail(action.email)
            is ChatAction.Finish -> finishChat()
        }.exhaustive
    }

    /**
     * onStart attaches this to the stored events. Each emission goes back through reduce as
     * MessagesLoaded, so it takes the same path as a dispatched action.
     */
    private val eventsObserver = Observer<List<ChatEventDao.EventFull>> {
        reduce(ChatAction.MessagesLoaded(it), lastViewState)
    }

    private fun onEventsReceived(events: List<ChatEventDao.EventFull>) {
        // Events are only shown while a chat is being created or has not ended, so late batches
        // never replace the ended screen. An empty list never clears the messages already shown;
        // it only takes away a typing row (the help bot's once set-up has deleted it).
        val shown = if (events.isEmpty()) lastViewState.events.filterNot { it.isTypingEvent() } else mapEvents(events, mapper)
        // Example: an empty batch while three events show, one of them a typing row, leaves two;
        // the sizes differ, so two are posted. An empty batch with no typing row keeps the size,
        // and nothing is posted.
        if ((events.isNotEmpty() || shown.size != lastViewState.events.size) && (lastViewState.isCreatingChat || !lastViewState.hasChatEnded())) {
            postState(
                lastViewState.copy(
                    viewStateUpdate = ChatViewStateUpdate.MESSAGE,
                    events = shown
                )
            )
        }
    }

    /**
     * Equal consecutive ChatUiState values are dropped before each is wrapped in an Event for
     * EventObserver.
     */
    private val stateUpdates: LiveData<Event<ChatUiState>> =
        chatState.state.distinctUntilChanged().map { Event(it) }

    /**
     * Sends each state update back through reduce as StateUpdate, which lands in
     * handleStateUpdate.
     */
    private val stateUpdateObserver = EventObserver<ChatUiState> {
        reduce(ChatAction.StateUpdate(it), lastViewState)
    }

    /**
     * ShowUploadingAttachment goes out before the local copy, so it covers both the copy and the
     * upload. Only AttachmentUploadException is caught and turned into AttachmentError. Any other
     * throwable ends this coroutine without an AttachmentUploaded effect.
     */
    private fun uploadAttachment(uri: Uri) {
        appCoroutineScope.launch {
            try {
                postEvent(ChatEffect.ShowUploadingAttachment)

                val attachment = attachmentHelper.copyToLocal(uri)

                sendAttachmentUseCase.uploadDocument(
                    attachment.originalUriAsUri,
                    attachment.fileInfo
                )
                postEvent(ChatEffect.AttachmentUploaded)
            } catch (e: AttachmentUploadException) {
                postEvent(ChatEffect.AttachmentError(e))
            }
        }
    }

    /**
     * A new chat is created only when chatState is not active and no email is required. Otherwise
     * the text goes into the existing chat. Example: while isEmailRequired is true, the text goes
     * through sendChatMessage even with no active chat.
     */
    private fun startChat(message: String) {
        if (!this.chatState.isActive() &&
            !this.lastViewState.isEmailRequired()
        ) {
            createChat(message)
        } else {
            sendChatMessage(message)
        }
    }

    /**
     * submitEmail calls this with no message and emailUserChatLifecycle true. A typed message
     * calls it with the message and false.
     */
    private fun createChat(message: String? = null, emailUserChatLifecycle: Boolean = false) {
        appCoroutineScope.launch {
            // MessageSent is posted before isCreatingChat is set and before any network call.
            postEvent(ChatEffect.MessageSent)

            try {
                // isCreatingChat is true only while creation runs. Both the success path and the
                // failure path set it back to false.
                postState(
                    lastViewState.copy(
                        viewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = true
                    )
                )
                // The first message is stored with SUBJECT status before the chat itself is
                // created.
                message?.let {
                    sendChatMessageUseCase.sendMessage(it, ChatEventStatus.SUBJECT)
                }

                // markModified(true) brackets the creation call. On failure it is reset only after
                // the error handler returns.
                helpBotTypingUseCase.markModified(true)
                createChatUseCase.createChat(emailUserChatLifecycle)
                helpBotTypingUseCase.markModified(false)
                postState(
                    lastViewState.copy(
                        viewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
            } catch (e: Throwable) {
                postState(
                    lastViewState.copy(
                        viewStateUpdate = ChatViewStateUpdate.CHAT_CREATION_UPDATE,
                        isCreatingChat = false
                    )
                )
                // The handler gets onUnrecoverableError as its callback. The view moves to ENDED
                // with UnrecoverableError only if the handler calls it.
                chatErrorHandler.handleChatCreationError(e) { onUnrecoverableError(it) }
                helpBotTypingUseCase.markModified(false)
            }
        }
    }

    /**
     * Posts ENDED with the throwable as the reason. It neither removes chat data nor stops the
     * synchronizer.
     */
    private fun onUnrecoverableError(throwable: Throwable) {
        Timber.e(throwable, "ChatReducer unrecoverable exception caught: $throwable")

        postState(
            lastViewState.copy(
                viewStateUpdate = ChatViewStateUpdate.ENDED,
                chatEndedReason = UnrecoverableError(throwable)
            )
        )
    }

    /**
     * Returns before any state has been posted, and after an end has already been posted. A second
     * end request therefore changes nothing, unless NO_AGENTS_AVAILABLE, which posts only an
     * effect.
     */
    private fun endChat(reason: ChatStateViewModel.EndReason) {
        if (lastViewState == initialState || lastViewState.hasChatEnded()) {
            return
        }

        // Both options need a stored user email, and each also needs its own config flag. Example:
        // email present, transcript enabled and previous messages disabled gives
        // showEmailTranscript true and showRestoreHistory false.
        fun preparePostChatOptions(): Default {
            val userHasEmail = beaconDatastore.userHasEmail()
            return Default(
                showEmailTranscript = userHasEmail && beaconDatastore.chatConfig.emailTranscriptEnabled,
                showRestoreHistory = userHasEmail && beaconDatastore.enablePreviousMessages
            )
        }

        // Only USER_END_CHAT and AGENT_END_CHAT set this. Every other reason formats a null
        // identifier for the line item.
        var chatIdentifier: String? = null
        // The two unassigned ends map to Dismissed and Closed. USER_END_CHAT, AGENT_END_CHAT and
        // any reason reaching else get Default with post-chat options.
        val chatEndedReason = when (reason) {
            ChatStateViewModel.EndReason.STALE_UNASSIGNED -> Dismissed
            ChatStateViewModel.EndReason.USER_END_CHAT_UNASSIGNED -> Closed
            ChatStateViewModel.EndReason.USER_END_CHAT -> {
                chatIdentifier = stringResolver.getString()
                preparePostChatOptions()
            }
            ChatStateViewModel.EndReason.AGENT_END_CHAT -> {
                chatIdentifier = lastViewState.assignedAgent?.name
                preparePostChatOptions()
            }
            ChatStateViewModel.EndReason.NO_AGENTS_AVAILABLE -> {
                // With no agents the chat is not ended. Only the NoAgents effect is posted, with
                // no line item, no data removal and no state change.
                postEvent(ChatEffect.NoAgents)
                return
            }
            else -> preparePostChatOptions()
        }

        // A line item is saved for every reason that reaches here, including Dismissed and Closed,
        // where the identifier is null.
        endLineItem = appCoroutineScope.launch {
            saveLineItemUseCase.save(stringResolver.format(chatIdentifier))
        }

        // Ratings need the feature flag, a Default end and a known agent. Example: AGENT_END_CHAT
        // with ratings on and an agent assigned goes to RATE_CHAT; STALE_UNASSIGNED goes straight
        // to ENDED.
        val showRatingScreen = beaconDatastore.chatConfig.ratingsEnabled &&
            chatEndedReason is Default &&
            lastViewState.assignedAgent != null

        // Nobody types in an ended chat: a typing row (such as the help bot's while a screen that
        // opened on the ended chat was set up) is not kept on the ended screen.
        val events = lastViewState.events.filterNot { it.isTypingEvent() }
        // On the rating path chat data is not removed here. finishChat and the Idle update remove
        // it later.
        if (showRatingScreen) {
            postState(
                lastViewState.copy(
                    viewStateUpdate = ChatViewStateUpdate.RATE_CHAT,
                    events = events,
                    chatEndedReason = chatEndedReason,
                    getKeyboardEmailInput = true
                )
            )
        } else {
            removeChatData()
            postState(
                lastViewState.copy(
                    viewStateUpdate = ChatViewStateUpdate.ENDED,
                    events = events,
                    chatEndedReason = chatEndedReason
                )
            )
        }
    }

    /**
     * back navigation always exits. Otherwise set-up runs only while the state is still EMPTY, so
     * a later StartAction after set-up has posted does not set up again.
     */
    private fun handleStartAction(action: ChatAction.StartAction) {
        when {
            action.fromBack -> postEvent(ChatEffect.Exit)
            lastViewState == initialState -> initChat()
        }
    }

    /**
     * AgentsLoaded and AgentAssigned both clear chatEndedReason, so a set-up result replaces any
     * earlier ended reason. Error posts nothing here; it is passed to onUnrecoverableError
     * instead.
     */
    private fun handleAgentResult(result: ChatCompositeRepository.Result) {
        val newState = when (result) {
            is ChatCompositeRepository.Result.AgentsLoaded -> lastViewState.copy(
                viewStateUpdate = ChatViewStateUpdate.AGENTS_LOADED,
                agents = result.agents,
                chatEndedReason = null
            )
            is ChatCompositeRepository.Result.AgentAssigned -> lastViewState.copy(
                viewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                assignedAgent = result.agent,
                photoVisible = result.isAllowed,
                chatEndedReason = null
            )
            is ChatCompositeRepository.Result.Error -> return onUnrecoverableError(result.error)
        }
        postState(newState)
    }

    /**
     * Downloads the attachment through downloadAttachmentUseCase and turns the outcome into one
     * effect: the file on Success, DownloadFailed on Failure.
     */
    private fun sendAttachment(attachment: AttachmentUiModel) {
        appCoroutineScope.launch {
            val effect = when (val result = downloadAttachmentUseCase.run(attachment)) {
                is ChatRetryPolicy.Result.Success -> ChatEffect.AttachmentDownloaded(result.file)
                is ChatRetryPolicy.Result.Failure -> ChatEffect.DownloadFailed
            }
            postEvent(effect)
        }
    }

    /**
     * An active chat gets the Close effect. With no active chat and no creation running, the chat
     * is left at once and no effect is posted here. While creation runs, Hold is posted instead.
     */
    private fun onBackPressed(fromBack: Boolean) {
        postEvent(
            when {
                this.chatState.isActive() -> ChatEffect.Close
                !this.lastViewState.isCreatingChat -> {
                    leaveChat(fromBack)
                    return
                }
                else -> ChatEffect.Hold
            }
        )
    }

    /**
     * Unlike endChat, this keeps events and chatEndedReason as they are and does not check whether
     * the chat already ended. Data removal is launched before ENDED is posted.
     */
    private fun finishChat() {
        removeChatData()
        postState(lastViewState.copy(viewStateUpdate = ChatViewStateUpdate.ENDED))
    }

    /**
     * Valid starts chat creation with no message and emailUserChatLifecycle true. Invalid asks the
     * help bot for another reminder. Any other result does nothing.
     */
    private fun submitEmail(email: String) {
        appCoroutineScope.launch {
            val result = chatValidateEmailUseCase.validate(email)

            when (result) {
                ChatEventHandler.Result.Valid -> createChat(emailUserChatLifecycle = true)
                ChatEventHandler.Result.Invalid -> helpBot.sendReminder()
                else -> {}
            }
        }
    }

    /**
     * Example: with pending id p and events [a, p], the limit check sees only [a], so the pending
     * item does not count against itself.
     */
    private fun sendPendingAttachment(id: String) {
        appCoroutineScope.launch {
            try {
                // The limit is checked against the other events in the current view state.
                val effect = when (checkMaxAttachmentsUseCase.check(lastViewState.events.filter { it.id != id })) {
                    ChatPreferencesStore.Result.Allowed -> {
                        chatEventRepository.sendEventWithAuthor(id)
                        ChatEffect.ShowUploadingAttachment
                    }
                    ChatPreferencesStore.Result.LimitReached -> ChatEffect.Error
                }
                postEvent(effect)
            } catch (e: Throwable) {
                Timber.e(e, "Couldn't send attachment with id: $id. Reason: ${e.message}")
            } finally {
                // Runs on every path, so AttachmentUploaded follows Error, follows
                // ShowUploadingAttachment, and also comes after a send that threw and was only
                // logged.
                postEvent(ChatEffect.AttachmentUploaded)
            }
        }
    }

    /**
     * Unlike sendPendingAttachment, all current events count toward the limit here. Allowed posts
     * Attach; LimitReached posts Error.
     */
    private fun checkAttachmentLimit() {
        appCoroutineScope.launch {
            postEvent(
                when (checkMaxAttachmentsUseCase.check(lastViewState.events)) {
                    ChatPreferencesStore.Result.Allowed -> ChatEffect.Attach
                    ChatPreferencesStore.Result.LimitReached -> ChatEffect.Error
                }
            )
        }
    }

    /**
     * Resends the stored event by id. A failure is only logged, and no effect tells the screen.
     */
    private fun retryMessage(id: String) {
        appCoroutineScope.launch {
            try {
                chatEventRepository.sendEventWithAuthor(id)
            } catch (e: Throwable) {
                Timber.e(e, "Couldn't send message with id: $id. Reason: ${e.message}")
            }
        }
    }

    /**
     * Holds the set-up coroutine so onStart can wait on it. It stays null until initChat runs, and
     * the ?. in onStart then skips the join.
     */
    private var chatSetUp: Job? = null

    /**
     * markModified(true) marks the help bot as typing for the length of set-up and is reset to
     * false once both calls are done.
     */
    private fun initChat() {
        chatSetUp = appCoroutineScope.launch {
            helpBotTypingUseCase.markModified(true)
            // The two calls run one after the other, and each result is posted before the next
            // call starts. An Error from the first call ends set-up without the second call.
            val firstResult = initChatUseCase.initChat(true)
            handleAgentResult(firstResult)
            if (firstResult !is ChatCompositeRepository.Result.Error) {
                handleAgentResult(initChatUseCase.initChat(false))
            }
            helpBotTypingUseCase.markModified(false)
        }
    }

    /**
     * With no active chat, data is removed and ENDED is posted with UserClosedChatNotInProgress
     * carrying fromBack. userEndsChatUseCase.endChat is launched in both cases; for an active chat
     * it is the only step taken here.
     */
    private fun leaveChat(fromBack: Boolean) {
        if (!this.chatState.isActive()) {
            removeChatData()
            postState(
                lastViewState.copy(
                    viewStateUpdate = ChatViewStateUpdate.ENDED,
                    chatEndedReason = UserClosedChatNotInProgress(fromBack)
                )
            )
        }
        appCoroutineScope.launch {
            userEndsChatUseCase.endChat()
        }
    }

    /**
     * The send is launched and not awaited, so MessageSent goes out at once, possibly before the
     * message reaches the server.
     */
    private fun sendChatMessage(message: String) {
        appCoroutineScope.launch {
            sendChatMessageUseCase.sendMessage(message)
        }
        postEvent(ChatEffect.MessageSent)
    }

    /** The chat's end line item being stored; the chat's data go after it, so it can't outlive them. */
    private var endLineItem: Job? = null

    /**
     * Each call launches its own removal, so a state posted right after a call can show before the
     * data are gone.
     */
    private fun removeChatData() {
        appCoroutineScope.launch {
            endLineItem?.join()
            removeChatDataUseCase.run()
        }
    }

    /**
     * The event is sent only while chatState is active. A failure is logged at debug level and
     * otherwise dropped.
     */
    private fun sendCloseEvent() {
        appCoroutineScope.launch {
            if (chatState.isActive()) {
                try {
                    chatEventRepository.sendBeaconClosed()
                } catch (e: Throwable) {
                    Timber.d("Ignoring error sending beacon close event: ${e.message}")
                }
            }
        }
    }

    /**
     * Both typing on and typing off go through start, with the flag choosing which; each runs in
     * its own coroutine.
     */
    private fun startCustomerTyping() {
        appCoroutineScope.launch {
            customerTypingUseCase.start(true)
        }
    }

    private fun stopCustomerTyping() {
        appCoroutineScope.launch {
            customerTypingUseCase.start(false)
        }
    }

    /**
     * The events observer is attached at once, but the state observer only inside a coroutine,
     * after the optional wait on set-up.
     */
    override fun onStart(owner: LifecycleOwner) {
        chatEventRepository.observeChatEvents().observe(owner, eventsObserver)

        // An end that came while no screen showed the chat is heard once the screen is set up,
        // so it ends here as on a screen that knew its agent.
        appCoroutineScope.launch {
            // When isEndUnseen is true and set-up is running, state updates are heard only after
            // set-up posts its agent results. A Finished update then finds assignedAgent set, so
            // AGENT_END_CHAT takes the agent's name and the rating screen can show.
            if (chatState.isEndUnseen()) chatSetUp?.join()
            stateUpdates.observe(owner, stateUpdateObserver)
        }

        // The synchronizer starts here only for a chat that is already active. A newly created
        // chat starts it on the Created update.
        if (chatState.isActive()) {
            chatEventSynchronizerService.start()
        }

        clearChatNotificationUseCase.clear()
    }

    /**
     * Created starts the synchronizer and Finished stops it. Every other update changes only view
     * state or help-bot messages, except Idle, which only removes chat data.
     */
    private fun handleStateUpdate(update: ChatUiState) {
        when (update) {
            is ChatUiState.Initial -> appCoroutineScope.launch { helpBot.createSystemUser() }
            is ChatUiState.MissingEmail -> appCoroutineScope.launch {
                // The reminder is sent before MISSING_EMAIL is posted, and isCreatingChat is reset
                // because creation stopped waiting for an email.
                helpBot.sendReminder()
                postState(
                    lastViewState.copy(
                        viewStateUpdate = ChatViewStateUpdate.MISSING_EMAIL,
                        isCreatingChat = false,
                        missingEmail = true
                    )
                )
            }
            is ChatUiState.Created -> {
                // The greeting is sent before ON_REMOTE is posted. The synchronizer below starts
                // without waiting for either step.
                appCoroutineScope.launch {
                    helpBot.sendGreeting()
                    postState(
                        lastViewState.copy(
                            viewStateUpdate = ChatViewStateUpdate.ON_REMOTE,
                            isCreatingChat = false,
                            missingEmail = false
                        )
                    )
                }
                chatEventSynchronizerService.start()
            }
            is ChatUiState.AwaitingAgent -> {
                // Without an assigned agent the chat is still waiting for one
                val viewStateUpdate = if (lastViewState.assignedAgent == null) {
                    ChatViewStateUpdate.AWAITING_AGENT
                } else {
                    ChatViewStateUpdate.AGENT_LEFT
                }
                // assignedAgent is cleared in both cases. Example: a chat with an agent that
                // returns to AwaitingAgent posts AGENT_LEFT, and the next Started sets the new
                // agent.
                postState(
                    lastViewState.copy(
                        viewStateUpdate = viewStateUpdate,
                        assignedAgent = null,
                        isCreatingChat = false,
                        missingEmail = false
                    )
                )
            }
            is ChatUiState.Started -> postState(
                lastViewState.copy(
                    viewStateUpdate = ChatViewStateUpdate.AGENT_ASSIGNED,
                    assignedAgent = mapper.mapAgent(update.agent),
                    photoVisible = beaconDatastore.contactFormOptions.allowAttachments,
                    missingEmail = false
                )
            )
            is ChatUiState.Finished -> {
                // The synchronizer stops even when endChat then returns early because the chat
                // already ended or never posted a state.
                chatEventSynchronizerService.stop()
                endChat(update.reason)
            }
            is ChatUiState.Idle -> removeChatData()
            else -> {}
        }
    }
}
