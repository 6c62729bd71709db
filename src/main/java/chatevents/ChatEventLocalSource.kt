package chatevents

import chat.sync.ChatEventRepository

/**
 * The chat's events as this device keeps them, in [chatEventRepository]'s store.
 */
internal class ChatEventLocalSource(val chatEventRepository: ChatEventRepository)
