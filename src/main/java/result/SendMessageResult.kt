/*
 * A sent message's outcome: success, or an error holding its throwable.
 */
package result

import app.model.SendMessageResponse

sealed class SendMessageResult : SendMessageResponse {
    object Success : SendMessageResult()
    data class Error(val throwable: Throwable) : SendMessageResult()
}
