/*
 * Posts one state per action from a coroutine: SubmitEmail loads messages for the given email, and
 * every other action, Load included, loads the conversations through the loader.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import app.contact.ConversationsLoader
import app.conversation.IdentifyAndLoadMessagesUseCase
import app.ui.action.Action
import kotlinx.coroutines.launch
import viewmodel.Reducer

/**
 * The previous conversations; a user without an email gives one first.
 */
internal class ConversationsReducer(
    private val conversationsLoader: ConversationsLoader,
    private val identifyAndLoadMessagesUseCase: IdentifyAndLoadMessagesUseCase
) : Reducer() {

    object Load : Action
    data class SubmitEmail(val email: String) : Action

    /**
     * The result is posted as it comes back; BeaconActivity reads it as an EmailCheckResult.
     */
    override fun reduce(action: Action) {
        scope.launch {
            postState(
                when (action) {
                    is SubmitEmail -> identifyAndLoadMessagesUseCase.loadMessagesForEmail(action.email)
                    else -> conversationsLoader.loadConversations()
                }
            )
        }
    }
}
