package app.push

/**
 * Common contract that lets PushMessageRouter hand a payload to either handler.
 */
internal interface PushMessageHandler {

    /**
     * Handles a push message data payload.
     *
     * @param data The data payload of the push message.
     * @return `true` if the message was handled and `false` otherwise.
     */
    fun handle(data: Map<String, String>): Boolean
}
