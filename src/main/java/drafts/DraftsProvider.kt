package drafts

/**
 * Reply drafts by conversation id, kept while the app runs.
 */
class DraftsProvider {
    private val drafts = mutableMapOf<String, String>()

    fun get(conversationId: String): String = drafts[conversationId].orEmpty()

    fun save(conversationId: String, text: String) {
        drafts[conversationId] = text
    }

    fun clear(conversationId: String) {
        drafts.remove(conversationId)
    }
}
