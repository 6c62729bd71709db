package com.melvinia.beacon.internal.presentation.inject.modules

import beacon.chat.rating.AgentMessageViewHolder
import beacon.chat.rating.AgentUnfurledMediaViewHolder
import beacon.chat.rating.ChatRatingReducer
import beacon.chat.rating.CustomerTypingUseCase
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderState
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.common.mvi.MviCoroutineConfig
import com.melvinia.common.mvi.MviViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The chat screen's frame: the coroutine config its reducers share, and the header's and rating
 * panel's view models (a new one for each view).
 */
internal val chatScreen = module {
    single { MviCoroutineConfig() }
    factory<MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>>(named("CV_CHAT_HEADER")) {
        MviViewModel(ChatHeaderReducer(get(), get()))
    }
    factory<MviViewModel<AgentMessageViewHolder, CustomerTypingUseCase, AgentUnfurledMediaViewHolder>>(named("CV_CHAT_RATING")) {
        MviViewModel(ChatRatingReducer(get()))
    }
}
