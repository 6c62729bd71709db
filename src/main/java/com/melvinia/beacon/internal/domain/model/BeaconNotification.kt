package com.melvinia.beacon.internal.domain.model

/**
 * Tells the help's pushes apart from the host app's: the help API marks its payloads with "beacon"
 * set to "chat" or "conversation".
 */
object BeaconNotification {
    internal const val KIND = "beacon"

    fun isChat(data: Map<String, String>): Boolean = data[KIND] == "chat"

    fun isConversation(data: Map<String, String>): Boolean = data[KIND] == "conversation"
}
