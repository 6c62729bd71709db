package com.melvinia.beacon.internal.data.remote.chat

/** Where a chat event stands between this device and the chat server. */
enum class ChatEventStatus {
    /** Shown here only, never sent (the help bot's greeting and reminders). */
    LOCAL_ONLY,
    /** The opening message, sent as the chat's subject when the chat is created. */
    SUBJECT,
    /** Written before the chat exists; sent once it is created. */
    WAITING_CHAT_CREATION,
    TO_UPLOAD,
    SENT,
    FAILED,
    /** Came from the server. */
    RECEIVED
}
