/*
 * Turns a chat push payload into a typed notification through NotificationFactory and passes it to
 * the matching use case. Chat-ended and inactivity notifications are handled synchronously on the
 * caller's thread. Agent replies are launched in a private scope built from the injected context
 * (Dispatchers.IO by default), a supervisor job and a logging exception handler, so handle returns
 * true before that work finishes. An Exception from the factory or a synchronous handler is
 * logged, and the payload is reported as not handled.
 */
package app.push

import com.melvinia.beacon.internal.domain.model.BeaconNotification
import notification.android.NotificationEvent.ChatAgentReplyNotification
import notification.android.NotificationEvent.ChatEndedNotification
import notification.android.NotificationEvent.InactivityNotification
import notification.android.NotificationEvent.UnsupportedNotification
import pushnotification.NotificationFactory
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber
import usecase.ChatAgentReplyPushUseCase
import usecase.ChatEndedPushUseCase
import usecase.InactivityPushUseCase

public class ChatPushHandler @JvmOverloads internal constructor(
    private val notificationFactory: NotificationFactory,
    private val chatAgentReplyPushUseCase: ChatAgentReplyPushUseCase,
    private val inactivityPushUseCase: InactivityPushUseCase,
    private val chatEndedPushUseCase: ChatEndedPushUseCase,
    ioContext: CoroutineContext = Dispatchers.IO,
    job: Job = SupervisorJob()
) : PushMessageHandler {

    /**
     * Logs failures from launched agent-reply coroutines, so they do not reach the default
     * uncaught-exception handling.
     */
    private class ChatPushExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception, " ChatPushHelper CoroutineExceptionHandler Caught ${exception.message}")
        }
    }

    private val exceptionHandler: ChatPushExceptionHandler = ChatPushExceptionHandler()

    /**
     * With the default SupervisorJob, one failed reply coroutine does not cancel the scope, so
     * later replies can still be launched.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(ioContext + job + exceptionHandler)

    private fun handleChatEndedNotification(notification: ChatEndedNotification): Boolean {
        chatEndedPushUseCase.handle(notification)
        return true
    }

    private fun handleInactivityNotification(notification: InactivityNotification): Boolean {
        inactivityPushUseCase.handle(notification)
        return true
    }

    private fun handleChatAgentReplyNotification(notification: ChatAgentReplyNotification): Boolean {
        // An exception thrown in here is not caught by the try in handle; it goes to
        // ChatPushExceptionHandler, and this method still returns true.
        coroutineScope.launch {
            chatAgentReplyPushUseCase.handle(notification)
        }
        return true
    }

    private fun handleUnsupportedNotification(data: Map<String, String>): Boolean {
        Timber.i("Cannot process push payload as it is unsupported at this time: $data")
        return false
    }

    /**
     * @return true when the payload was handled.
     */
    override fun handle(data: Map<String, String>): Boolean {
        var handled = false
        try {
            // This when is used as an expression and has no else, so it compiles only because
            // these four types cover every result that create can return.
            handled = when (val notification = notificationFactory.create(data)) {
                is ChatAgentReplyNotification -> handleChatAgentReplyNotification(notification)
                is InactivityNotification -> handleInactivityNotification(notification)
                is ChatEndedNotification -> handleChatEndedNotification(notification)
                is UnsupportedNotification -> handleUnsupportedNotification(data)
            }
        } catch (e: Exception) {
            // Only Exception is caught, so handled stays false here; an Error thrown by the
            // factory or a handler still reaches the caller.
            Timber.i("Cannot process push payload. ${e.message}")
        }

        return handled
    }

    fun isChatPush(data: Map<String, String>): Boolean {
        // PushMessageRouter calls this only after the conversation check fails.
        return BeaconNotification.isChat(data)
    }
}
