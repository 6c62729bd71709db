/*
 * Drives every help screen from one layout by showing and hiding panels, each fed by its own
 * injected view model chosen by name. Clicks become actions on those models, and their posted
 * states come back through LiveData observers to render methods; the contact form, conversation
 * list and conversation observers are attached only when first opened. The file picker's result
 * goes to whichever of the reply or the contact form is in view, and back closes the top article,
 * then the top panel, saving drafts on the way.
 */
package com.melvinia.beacon.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.article.ArticleDetailAdapter
import app.article.ArticleDetailView
import app.attachments.StringResolver
import app.beacon.state.HomeState
import app.beacon.ui.ArticleListAdapter
import app.beacon.ui.HomeAction
import app.beacon.ui.HomeTab
import app.contact.ContactFormAction
import app.contact.ContactFormResult
import app.contact.ContactFormState
import app.conversation2.ConversationAdapter
import app.conversation2.ViewEvent
import app.email.EmailCheckResult
import app.model.ContactFormValues
import app.ui.ext.openFile
import app.ui.ext.openFilePicker
import app.ui.ext.setVisibleOrGone
import beacon.koin.BeaconKoinComponents
import com.melvinia.beacon.BeaconDatastore
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer.ArticleAction
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationReducer
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsReducer
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import result.SendMessageResult
import viewmodel.ViewModel

/**
 * Hosts the help screens: the home with its ANSWER and ASK tabs, the articles opened over it, and from
 * ASK the contact form, the previous conversations, a conversation and its reply.
 */
class BeaconActivity : AppCompatActivity(), BeaconKoinComponents {

    /**
     * Each named qualifier picks a different ViewModel from Koin; states come out as Any, and each
     * render method checks their types.
     */
    private val home: ViewModel by inject(named("home"))
    private val article: ViewModel by inject(named("article"))
    private val stringResolver: StringResolver by inject()
    private val datastore: BeaconDatastore by inject()
    private val message: ViewModel by inject(named("message"))
    private val previousConversations: ViewModel by inject(named("previous_conversations"))
    private val conversation: ViewModel by inject(named("conversation"))
    private val reply: ViewModel by inject(named("compose_reply"))
    /**
     * Filled once by fillForm with an EditText per visible custom field; formValues reads the
     * typed text back from it.
     */
    private val customFieldViews = mutableListOf<Pair<CustomField, EditText>>()
    /**
     * Set on the first ContactFormState, so later states, such as after an attachment or a failed
     * check, don't overwrite what the user typed.
     */
    private var formFilled = false

    private lateinit var tabs: TabLayout
    private lateinit var articleStack: RecyclerView
    /**
     * The second callback switches home to the ASK tab.
     */
    private val articlesAdapter = ArticleListAdapter(::openArticle) { home.interpret(HomeAction.SelectTab(HomeTab.ASK)) }
    /**
     * Keep searching and talk to us both send Close(0), the same close back uses; talk to us then
     * also moves home to ASK.
     */
    private val stackAdapter = ArticleDetailAdapter(
        ArticleDetailView.ArticleDetailItemClicks(
            closeClick = { article.interpret(ArticleAction.Close(it)) },
            linkClick = { url, linked -> article.interpret(ArticleAction.Link(url, linked)) },
            relatedArticleClick = { article.interpret(ArticleAction.Open(it)) },
            reloadArticleClick = { article.interpret(ArticleAction.Reload(it)) },
            positiveRatingClick = { article.interpret(ArticleAction.Rate(it, true)) },
            negativeRatingClick = { article.interpret(ArticleAction.Rate(it, false)) },
            onKeepSearchingClick = { article.interpret(ArticleAction.Close(0)) },
            onTalkToUsClick = {
                article.interpret(ArticleAction.Close(0))
                home.interpret(HomeAction.SelectTab(HomeTab.ASK))
            }
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored before the home loads, which reads the stored signature; a blank one leaves it as it is.
        intent.getStringExtra(EXTRA_SIGNATURE)?.takeIf { it.isNotBlank() }?.let { datastore.signature = it }
        setContentView(R.layout.hs_beacon_activity)
        tabs = ActivityCompat.requireViewById(this, R.id.homeTabs)
        // Tabs are added in ANSWER, ASK order, so a tab's position is its HomeTab ordinal, both
        // for fromOrdinal here and for getTabAt in renderHome.
        tabs.addTab(tabs.newTab().setText(stringResolver.answerTab))
        tabs.addTab(tabs.newTab().setText(stringResolver.askTab))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = home.interpret(HomeAction.SelectTab(HomeTab.fromOrdinal(tab.position)))
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        ActivityCompat.requireViewById<TextView>(this, R.id.askMessage).text = stringResolver.messageOption
        ActivityCompat.requireViewById<TextView>(this, R.id.askChat).text = stringResolver.chatOption
        ActivityCompat.requireViewById<TextView>(this, R.id.askPreviousMessages).text = stringResolver.previousMessagesOption
        ActivityCompat.requireViewById<RecyclerView>(this, R.id.homeArticles).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = articlesAdapter
        }
        articleStack = ActivityCompat.requireViewById<RecyclerView>(this, R.id.articleStack).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = stackAdapter
        }
        ActivityCompat.requireViewById<View>(this, R.id.askMessage).setOnClickListener { openContactForm() }
        ActivityCompat.requireViewById<View>(this, R.id.askPreviousMessages).setOnClickListener { openConversations() }
        ActivityCompat.requireViewById<View>(this, R.id.askChat).setOnClickListener { startActivity(ChatActivity.createIntent(this)) }
        // Both attach buttons open the same picker; onActivityResult sends the file to the reply
        // or the form by which panel is showing.
        ActivityCompat.requireViewById<View>(this, R.id.contactAttach).setOnClickListener { openFilePicker() }
        // The whole form is sent as one ContactFormAction, custom fields included.
        ActivityCompat.requireViewById<View>(this, R.id.contactSend).setOnClickListener { message.interpret(ContactFormAction(formValues())) }
        ActivityCompat.requireViewById<View>(this, R.id.conversationsEmailSubmit).setOnClickListener {
            // The typed email goes to SubmitEmail, which loads the messages for that address.
            previousConversations.interpret(ConversationsReducer.SubmitEmail(text(R.id.conversationsEmail)))
        }
        ActivityCompat.requireViewById<View>(this, R.id.replyAttach).setOnClickListener { openFilePicker() }
        // The reply's text is sent as it stands; its attachments come from the reply model.
        ActivityCompat.requireViewById<View>(this, R.id.replySend).setOnClickListener { reply.interpret(ComposeReplyReducer.Send(text(R.id.replyText))) }
        ActivityCompat.requireViewById<RecyclerView>(this, R.id.threadList).layoutManager = LinearLayoutManager(this)
        // Observed at creation, so the home state HomeReducer loads at start is rendered as soon
        // as it posts.
        home.state.observe(this, ::renderHome)
        // Every article state is read as Articles; the stack shows only while it holds at least
        // one article, and docsOnly reaches the adapter before the list.
        article.state.observe(this) { state ->
            val articles = state as ArticleReducer.Articles
            stackAdapter.setDocsOnly(articles.docsOnly)
            stackAdapter.submitList(articles.articles)
            articleStack.setVisibleOrGone(articles.articles.isNotEmpty())
        }
        // Opens the panel asked for by createConversationIntent or createPreviousMessagesIntent.
        intent.getStringExtra(EXTRA_CONVERSATION_ID)?.let(::openConversation)
        if (intent.getBooleanExtra(EXTRA_PREVIOUS_MESSAGES, false)) openConversations()
    }

    /**
     * Works out the tab to show, or null for an error: ArticlesLoaded gives ANSWER and hides the
     * tabs, ConversationHomeState gives its own tab with the tabs shown, ChatAgentsState gives
     * ASK, and anything else, such as HomeReducer's LoadFailed, shows the unavailable text with
     * both panels hidden.
     */
    private fun renderHome(state: Any) {
        val homeTab = when (state) {
            is HomeState.ArticlesLoaded -> HomeTab.ANSWER.also { articlesAdapter.setItems(state.suggestedArticles) }
            is HomeState.ConversationHomeState -> state.homeTab.also {
                articlesAdapter.setItems(state.suggestedArticles)
                showAskOptions(state.showChatOption, state.showPreviousConversations)
            }
            is HomeState.ChatAgentsState -> HomeTab.ASK.also { showAskOptions(state.showChatOption, state.showPreviousMessages) }
            else -> null.also { ActivityCompat.requireViewById<TextView>(this, R.id.homeError).text = stringResolver.helpUnavailable }
        }
        tabs.setVisibleOrGone(state is HomeState.ConversationHomeState)
        // Selecting the tab already selected only fires onTabReselected, which does nothing; a
        // different one fires onTabSelected, whose SelectTab at most posts the same tab back,
        // which then only reselects.
        homeTab?.let { tabs.getTabAt(it.ordinal)?.select() }
        ActivityCompat.requireViewById<View>(this, R.id.homeArticles).setVisibleOrGone(homeTab == HomeTab.ANSWER)
        ActivityCompat.requireViewById<View>(this, R.id.homeAsk).setVisibleOrGone(homeTab == HomeTab.ASK)
        ActivityCompat.requireViewById<View>(this, R.id.homeError).setVisibleOrGone(homeTab == null)
    }

    /**
     * Shared by both ASK states; the two flags come from differently named fields in each.
     */
    private fun showAskOptions(chat: Boolean, previousMessages: Boolean) {
        ActivityCompat.requireViewById<View>(this, R.id.askChat).setVisibleOrGone(chat)
        ActivityCompat.requireViewById<View>(this, R.id.askPreviousMessages).setVisibleOrGone(previousMessages)
    }

    /**
     * Doc articles open in the article stack; link articles open through the home model's
     * OpenArticle.
     */
    private fun openArticle(articleUI: ArticleUI) = when (articleUI) {
        is ArticleDocUI -> article.interpret(ArticleAction.Open(articleUI.id))
        is ArticleLinkUI -> home.interpret(HomeAction.OpenArticle(articleUI.url))
    }

    private fun text(id: Int) = ActivityCompat.requireViewById<EditText>(this, id).text.toString()

    /**
     * Each custom field maps to a CustomFieldValue with its id and the text typed into its box.
     */
    private fun formValues() = ContactFormValues(
        text(R.id.contactSubject), text(R.id.contactEmail), text(R.id.contactMessage), name = text(R.id.contactName),
        customFields = customFieldViews.associate { (field, view) -> field to CustomFieldValue(field.id, view.text.toString()) }
    )

    private fun openContactForm() {
        // The hasObservers check keeps repeated opens from adding a second observer; the form
        // state itself is loaded by SendMessageReducer when it is created.
        if (!message.state.hasObservers()) message.state.observe(this, ::renderForm)
        ActivityCompat.requireViewById<View>(this, R.id.contactForm).setVisibleOrGone(true)
    }

    /**
     * A ContactFormState fills the form once, lists attachment names and builds the status from
     * missing fields; other states only set the status.
     */
    private fun renderForm(state: Any) {
        val status = ActivityCompat.requireViewById<TextView>(this, R.id.contactStatus)
        when (state) {
            is ContactFormState -> {
                if (!formFilled) { formFilled = true; fillForm(state) }
                ActivityCompat.requireViewById<TextView>(this, R.id.contactAttachments).text = state.attachments.values.joinToString("\n") { it.fileInfo.name.orEmpty() }
                // Hidden at three attachments, the same limit the reducer enforces.
                ActivityCompat.requireViewById<View>(this, R.id.contactAttach).setVisibleOrGone(state.contactFormOptions.allowAttachments && state.attachments.size < 3)
                // Example: missing name and email with no custom fields gives "name, email"
                // wrapped by missingFields; none gives an empty string, which clears the status.
                status.text = with(state.missingFields) {
                    listOfNotNull("name".takeIf { name }, "email".takeIf { email }, "subject".takeIf { subject }, "message".takeIf { message })
                        .plus(customFields.map { it.name }).joinToString(", ")
                }.let { if (it.isEmpty()) it else stringResolver.missingFields(it) }
            }
            is ContactFormResult.Created -> status.text = stringResolver.messageSent
            is SendMessageReducer.AttachmentError -> status.text = state.message
            else -> status.text = stringResolver.messageNotSent
        }
    }

    /**
     * Runs once per activity, so the custom field boxes are added to the container and
     * customFieldViews only once; hidden custom fields get no box.
     */
    private fun fillForm(state: ContactFormState) {
        val form = state.existingPreFilledForm
        ActivityCompat.requireViewById<EditText>(this, R.id.contactName).apply { setText(form.name) }.setVisibleOrGone(state.contactFormOptions.showName)
        // The email box is shown only for visitors.
        ActivityCompat.requireViewById<EditText>(this, R.id.contactEmail).apply { setText(form.email) }.setVisibleOrGone(state.isVisitor)
        ActivityCompat.requireViewById<EditText>(this, R.id.contactSubject).apply { setText(form.subject) }.setVisibleOrGone(state.contactFormOptions.showSubject)
        ActivityCompat.requireViewById<EditText>(this, R.id.contactMessage).setText(form.text)
        val container = ActivityCompat.requireViewById<LinearLayout>(this, R.id.contactCustomFields)
        state.customFields.filter { !it.hidden }.forEach { field ->
            customFieldViews += field to EditText(this).apply { hint = field.name; setText(form.customFieldValues[field.id]) }.also { container.addView(it) }
        }
    }

    private fun openConversations() {
        if (!previousConversations.state.hasObservers()) previousConversations.state.observe(this) { renderConversations(it as EmailCheckResult) }
        ActivityCompat.requireViewById<View>(this, R.id.conversationsPanel).setVisibleOrGone(true)
        // Load is sent on every open, so the list is fetched again each time.
        previousConversations.interpret(ConversationsReducer.Load)
    }

    private fun renderConversations(state: EmailCheckResult) {
        // These three results show the email box and submit button; all others hide them.
        val needsEmail = state == EmailCheckResult.NotVerified || state == EmailCheckResult.EmptyEmail || state == EmailCheckResult.InvalidEmail
        ActivityCompat.requireViewById<View>(this, R.id.conversationsEmail).setVisibleOrGone(needsEmail)
        ActivityCompat.requireViewById<View>(this, R.id.conversationsEmailSubmit).setVisibleOrGone(needsEmail)
        // NotVerified, EmptyEmail and any other result not listed fall to the enter-email prompt.
        ActivityCompat.requireViewById<TextView>(this, R.id.conversationsStatus).text = when (state) {
            is EmailCheckResult.Loaded -> ""
            EmailCheckResult.InvalidEmail -> stringResolver.invalidEmail
            EmailCheckResult.Empty -> stringResolver.noMessages
            is EmailCheckResult.Unavailable -> stringResolver.messagesUnavailable
            else -> stringResolver.enterEmail
        }
        // The list is rebuilt on every state; only Loaded adds rows.
        val list = ActivityCompat.requireViewById<LinearLayout>(this, R.id.conversationsList).apply { removeAllViews() }
        (state as? EmailCheckResult.Loaded)?.conversations?.forEach { preview ->
            list.addView(TextView(this).apply {
                // The subject, or empty, over the preview turned from HTML into text and trimmed.
                text = "${preview.subject.orEmpty()}\n${preview.preview.fromHtmlCompact().trim()}"
                setOnClickListener { openConversation(preview.id) }
            })
        }
    }

    private fun openConversation(conversationId: String) {
        // Both observers are added together, guarded by the conversation model's, since
        // conversation and reply open as a pair.
        if (!conversation.state.hasObservers()) {
            conversation.state.observe(this, ::renderConversation)
            reply.state.observe(this, ::renderReply)
        }
        // A new adapter per open carries the conversation id, which renderReply reads back after a
        // send.
        ActivityCompat.requireViewById<RecyclerView>(this, R.id.threadList).adapter = ConversationAdapter(
            conversationId,
            { attachment, id -> conversation.interpret(ConversationReducer.Download(attachment, id)) },
            { _, _ -> },
            stringResolver,
            { url, _ -> home.interpret(HomeAction.OpenArticle(url)) }
        )
        ActivityCompat.requireViewById<View>(this, R.id.conversationPanel).setVisibleOrGone(true)
        conversation.interpret(ConversationReducer.Open(conversationId))
        reply.interpret(ComposeReplyReducer.Open(conversationId))
    }

    /**
     * Other states, such as the downloading event, change nothing; a failed download shows its
     * file name in the reply status.
     */
    private fun renderConversation(state: Any) {
        when (state) {
            is ConversationReducer.Threads -> (ActivityCompat.requireViewById<RecyclerView>(this, R.id.threadList).adapter as ConversationAdapter).submitList(state.items)
            is ViewEvent.ShowDownloadedFile -> openFile(Uri.fromFile(state.downloadedFile))
            is ViewEvent.DownloadAttachmentError -> ActivityCompat.requireViewById<TextView>(this, R.id.replyStatus).text = state.fileName
        }
    }

    private fun renderReply(state: Any) {
        val status = ActivityCompat.requireViewById<TextView>(this, R.id.replyStatus)
        when (state) {
            is ComposeReplyReducer.Reply -> {
                // The draft goes into the box only while no attachments are held, so a Reply
                // posted after an attachment doesn't replace typed text.
                if (state.attachments.isEmpty()) ActivityCompat.requireViewById<EditText>(this, R.id.replyText).setText(state.draft)
                ActivityCompat.requireViewById<TextView>(this, R.id.replyAttachments).text = state.attachments.joinToString("\n") { it.fileInfo.name.orEmpty() }
            }
            is SendMessageResult.Success -> {
                status.text = stringResolver.messageSent
                val conversationId = (ActivityCompat.requireViewById<RecyclerView>(this, R.id.threadList).adapter as ConversationAdapter).conversationId
                // Reopening the conversation reloads its threads.
                conversation.interpret(ConversationReducer.Open(conversationId))
                // The sent reply's text and files are gone: the reply starts again from its draft, now cleared.
                reply.interpret(ComposeReplyReducer.Open(conversationId))
            }
            is ComposeReplyReducer.AttachmentError -> status.text = state.message
            else -> status.text = stringResolver.messageNotSent
        }
    }

    @Deprecated("The file picker's result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1009 is the same request code ChatActivity checks; any other code, a failed result or no
        // URI returns early.
        val uri = data?.data.takeIf { requestCode == 1009 && resultCode == RESULT_OK } ?: return
        // The conversation panel decides: when visible the file goes to the reply, otherwise to
        // the contact form.
        if (ActivityCompat.requireViewById<View>(this, R.id.conversationPanel).visibility == View.VISIBLE) reply.interpret(ComposeReplyReducer.Attach(uri))
        else message.interpret(SendMessageReducer.Attach(uri))
    }

    override fun onBackPressed() {
        // The first visible of the conversation, the conversations list and the contact form, in
        // that order; a conversation opened from the list is checked before the list.
        val panel = listOf(R.id.conversationPanel, R.id.conversationsPanel, R.id.contactForm).map { ActivityCompat.requireViewById<View>(this, it) }.firstOrNull { it.visibility == View.VISIBLE }
        when {
            // An open article closes first; then the contact form saves its draft and hides, the
            // conversation saves its reply text and hides, the list just hides, and with nothing
            // open back leaves.
            stackAdapter.itemCount > 0 -> article.interpret(ArticleAction.Close(0))
            panel?.id == R.id.contactForm -> message.interpret(SendMessageReducer.SaveDraft(formValues())).also { panel.setVisibleOrGone(false) }
            panel?.id == R.id.conversationPanel -> reply.interpret(ComposeReplyReducer.Draft(text(R.id.replyText))).also { panel.setVisibleOrGone(false) }
            panel != null -> panel.setVisibleOrGone(false)
            else -> super.onBackPressed()
        }
    }

    companion object {
        /**
         * Intent extra keys, read in onCreate.
         */
        private const val EXTRA_SIGNATURE = "com.melvinia.beacon.ui.EXTRA_SIGNATURE"
        private const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
        private const val EXTRA_PREVIOUS_MESSAGES = "com.melvinia.beacon.ui.EXTRA_PREVIOUS_MESSAGES"

        @JvmStatic
        fun open(context: Context) {
            // Opens the help with no extras, so the stored signature is left as it is.
            context.startActivity(Intent(context, BeaconActivity::class.java))
        }

        /**
         * Opens the help home, for the user whose secure-mode [signature] is given.
         */
        fun createIntent(context: Context, signature: String): Intent =
            Intent(context, BeaconActivity::class.java).putExtra(EXTRA_SIGNATURE, signature)

        /**
         * Opens the help with the conversation [conversationId] shown.
         */
        fun createConversationIntent(context: Context, conversationId: String): Intent =
            Intent(context, BeaconActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)

        /**
         * Opens the help with the previous conversations shown, as the ASK tab's "Previous messages" does.
         */
        fun createPreviousMessagesIntent(context: Context): Intent =
            Intent(context, BeaconActivity::class.java).putExtra(EXTRA_PREVIOUS_MESSAGES, true)
    }
}
