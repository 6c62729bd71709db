package com.melvinia.beacon.internal.data.remote.chat

/** The kinds of event a chat's transcript holds; the names are those the chat API uses. */
@Suppress("EnumEntryName")
enum class ChatEventType {
    message,
    attachment,
    isTypingMessage,
    lineItem,
    unfurledMedia
}
