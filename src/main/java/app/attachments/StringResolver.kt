package app.attachments

import com.melvinia.beacon.internal.data.extensions.DateLabels

/**
 * The help's texts: the beacon config's labels where it gives them, else the defaults.
 */
class StringResolver {
    var labels: Map<String, String> = emptyMap()

    private fun label(key: String, default: String) = labels[key] ?: default

    val closeErrorMessage get() = label("articleNotFound", "This article is no longer available.")
    val closeButtonLabel get() = label("close", "Close")
    val reloadErrorMessage get() = label("articleLoadError", "The article could not be loaded.")
    val relatedArticlesTitle get() = label("related", "Related articles")
    val answerTab get() = label("answer", "Answer")
    val askTab get() = label("ask", "Ask")
    val ratingQuestion get() = label("wasThisHelpful", "Was this article helpful?")
    val ratingYes get() = label("yes", "Yes")
    val ratingNo get() = label("no", "No")
    val ratingThanks get() = label("thanksForFeedback", "Thanks for the feedback")
    val messageOption get() = label("messageButtonLabel", "Email us")
    val chatOption get() = label("chatButtonLabel", "Chat with us")
    val previousMessagesOption get() = label("previousMessages", "Previous messages")

    fun getCantFindButtonText() = label("getInTouch", "Get in touch")
    fun getCantFindText() = label("cantFindAnswer", "Can't find an answer?")
    fun keepSearchingText() = label("keepSearching", "Keep searching")
    fun fileTooLargeMessage() = label("fileTooLarge", "The file is too large.")
    fun invalidExtensionMessage(extension: String) = label("invalidExtension", "Files of type %s can't be sent.").format(extension)
    val messageSent get() = label("messageSent", "Message sent")
    val messageNotSent get() = label("messageNotSent", "Your message could not be sent. Please try again.")
    fun missingFields(fields: String) = label("missingFields", "Please fill in: %s").format(fields)
    val enterEmail get() = label("enterEmail", "Enter your email to see your messages.")
    val invalidEmail get() = label("invalidEmail", "Please enter a valid email address.")
    val noMessages get() = label("noMessages", "You have no messages yet.")
    val messagesUnavailable get() = label("messagesUnavailable", "Your messages can't be shown right now.")
    val helpUnavailable get() = label("helpUnavailable", "The help can't be shown right now.")
    fun showMoreLabel() = label("showMore", "Show more")
    fun messagedReceivedLabel() = label("messageReceived", "Message received")
    fun messagedReceivedDate() = label("weWillReply", "We'll reply by email")
    fun ownerName() = label("you", "You")
    fun dateLabels() = DateLabels(label("justNow", "Just now"), label("minutesAgo", "%d min ago"), label("hoursAgo", "%d h ago"), label("daysAgo", "%d d ago"))
    fun uploadErrorMessage() = label("uploadError", "The file could not be uploaded.")

    // The chat: the help bot's messages and the transcript's line items.
    fun systemUserName() = label("chatBotName", "Help bot")
    fun greeting() = label("chatbotGreet", "Thanks! We'll be with you in a moment.")
    fun greetingFor(name: String) = label("chatbotGreetName", "Thanks, %s! We'll be with you in a moment.").format(name)
    fun reminder() = label("chatbotPromptEmail", "Please tell us your email address, so we can reach you if we get disconnected.")
    fun transferNotice() = label("chatbotTransfer", "We're passing you on to another agent.")
    fun closingNote() = label("chatbotClosing", "Thanks for chatting with us.")
    fun waitingNote() = label("chatbotWaiting", "Everyone is busy right now; you're next in line.")
    fun fallbackReply() = label("chatbotFallback", "Sorry, we couldn't understand that.")
    fun defaultName() = label("agentDefaultName", "An agent")
    fun resolve(agentName: String) = label("agentJoined", "%s joined the chat").format(agentName)
    fun getString() = label("you", "You")
    fun format(endedBy: String?) = endedBy?.let { label("chatEndedBy", "%s ended the chat").format(it) } ?: label("chatEndedLine", "The chat ended")

    val chatChannelName get() = label("chatNotificationChannel", "Chat")
    val defaultChatAgentName get() = label("chatAgent", "Support")
    val defaultChatTitle get() = label("chatNotificationTitle", "New chat message")
    val chatEndedTitle get() = label("chatEnded", "Chat ended")
    val inactivityTitle get() = label("chatInactivity", "Are you still there?")
    val conversationChannelName get() = label("conversationNotificationChannel", "Messages")
    val defaultConversationAgentName get() = label("conversationAgent", "Support")
    val defaultConversationTitle get() = label("conversationNotificationTitle", "New reply")
    val replyLabel get() = label("reply", "Reply")
    val markAsReadLabel get() = label("markAsRead", "Mark as read")
    fun senderName() = label("you", "You")
    val messageFailedText get() = label("messageNotDelivered", "Not delivered. Tap to try again.")
    val attachmentUploadFailedText get() = label("attachmentNotUploaded", "Not uploaded. Tap to try again.")
    fun tapToRetryText() = label("tapToRetry", "Tap to retry")
    fun imageDownloadFailedText() = label("imageDownloadFailed", "The image could not be loaded.")
    fun downloadingText() = label("downloading", "Downloading…")
    fun imageDownloadedText() = label("imageDownloaded", "Image saved")
    // The chat screen's header, end-chat sheet and rating panel.
    fun agentsTitle() = label("chatHeadline", "Chat with us")
    fun agentsSubtitle() = label("chatSubtitle", "We usually reply in a few minutes")
    fun endedTitle() = label("chatEnded", "Chat ended")
    fun closeButtonContentDescription() = label("close", "Close")
    fun endChatButtonLabel() = label("endChat", "End chat")
    fun hideChatButtonLabel() = label("hideChat", "Hide chat")
    fun endChatDialogHeader() = label("endChatHeader", "Are you sure you want to end the chat?")
    fun ratingTitle(name: String?) = if (name.isNullOrBlank()) {
        label("rateChat", "How was your chat?")
    } else {
        label("rateChatWith", "How was your chat with %s?").format(name)
    }
    fun feedbackHint() = label("ratingFeedbackHint", "Tell us more (optional)")
    fun noThanksLabel() = label("noThanks", "No thanks")
    fun doneLabel() = label("done", "Done")
    fun confirmationTitle() = label("ratingThanksTitle", "Thanks!")
    fun confirmationMessage() = label("ratingThanksMessage", "Your rating has been sent.")
    fun confirmationButtonLabel() = label("ratingThanksButton", "Close")

    // The chat screen's notices.
    val chatHoldOn get() = label("chatHoldOn", "Please wait while we start your chat.")
    val chatNoAgents get() = label("chatNoAgents", "No one is available to chat right now. Please email us instead.")
    val chatAttachmentLimit get() = label("chatAttachmentLimit", "You can't send more files in this chat.")
    val chatDownloadFailed get() = label("chatDownloadFailed", "The file could not be downloaded.")
    val chatTranscriptNote get() = label("chatTranscriptEmailed", "We'll email you a transcript of this chat.")
}
