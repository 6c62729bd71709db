package com.melvinia.beacon.internal.data.remote.chat

/** Where an agent's attachment stands on this device. */
enum class ChatAttachmentStatus {
    Available,
    Downloading
}
