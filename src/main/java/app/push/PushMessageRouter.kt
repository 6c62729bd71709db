/*
 * Sends a push payload to the conversation handler or the chat handler and returns false when
 * neither one recognizes it.
 */
package app.push

internal class PushMessageRouter(
    private val conversationPushHandler: ConversationPushHandler,
    private val chatPushHandler: ChatPushHandler
) : PushMessageHandler {

    override fun handle(data: Map<String, String>): Boolean {
        return when {
            // Checked first, so a payload that matches both checks goes only to the conversation
            // handler.
            conversationPushHandler.run { isConversationPush(data) } -> {
                conversationPushHandler.handle(data)
            }

            chatPushHandler.run { isChatPush(data) } -> {
                chatPushHandler.handle(data)
            }

            else -> {
                // Ignore
                false
            }
        }
    }
}
