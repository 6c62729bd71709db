/*
 * Marks one thread of a conversation as read and reports the outcome as an ActionResult.
 */
package app.conversation

import network.BeaconApiService

internal class MarkThreadReadUseCase(
    private val repository: BeaconApiService
) {
    suspend fun markThreadRead(
        conversationId: String,
        threadId: String
    ): ActionResult {
        return try {
            repository.markThreadRead(conversationId, threadId)
            ActionResult.Success
        } catch (e: Exception) {
            // Callers get an Error value here instead of a thrown exception.
            ActionResult.Error(e)
        }
    }
}
