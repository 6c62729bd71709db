/*
 * Registers Koin factories that each build a ReducerViewModel around one screen's reducer. Every
 * ViewModel binding carries a string qualifier, so callers must ask for ViewModel with the
 * matching name to get the right reducer. Each get() is resolved from the Koin graph when the
 * factory runs.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.article.ArticleHtmlRenderer
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationReducer
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsReducer
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import org.koin.core.qualifier.named
import org.koin.dsl.module
import viewmodel.ReducerViewModel
import viewmodel.ViewModel

/**
 * Factory bindings give a fresh view model and reducer on every request, so no reducer state is
 * shared between screens.
 */
internal val domain = module {
    // Positional get() calls resolve by the parameter types of the HomeReducer constructor.
    factory<ViewModel>(named("home")) {
        ReducerViewModel(
            HomeReducer(
                get(),
                get()
            )
        )
    }

    factory<ViewModel>(named("custom_navigate")) {
        ReducerViewModel(
            CustomNavigateReducer(
                screenRouter = get()
            )
        )
    }

    // The lambda destructures its injection parameters, so callers must supply a Boolean through
    // parametersOf when resolving this binding.
    factory<ViewModel>(named("message")) { (isSendMessage: Boolean) ->
        ReducerViewModel(
            SendMessageReducer(
                get(),
                get(),
                get(),
                get()
            )
        )
    }

    factory<ViewModel>(named("article")) {
        ReducerViewModel(
            ArticleReducer(
                articleRepository = get(),
                datastore = get(),
                customTabsLauncher = get(),
                articleStateStore = get()
            )
        )
    }

    factory<ViewModel>(named("previous_conversations")) {
        ReducerViewModel(
            ConversationsReducer(
                conversationsLoader = get(),
                identifyAndLoadMessagesUseCase = get()
            )
        )
    }

    factory<ViewModel>(named("conversation")) {
        ReducerViewModel(
            ConversationReducer(
                apiClient = get(),
                conversationLoader = get(),
                markThreadReadUseCase = get(),
                attachmentUploader = get()
            )
        )
    }

    factory<ViewModel>(named("compose_reply")) {
        ReducerViewModel(
            ComposeReplyReducer(
                sendMessageUseCase = get(),
                draftsProvider = get(),
                attachmentUploader = get()
            )
        )
    }

    // Bound without a qualifier, so it is resolved by type alone.
    factory { ArticleHtmlRenderer() }
}
