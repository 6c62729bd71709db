/*
 * Outcome of an action: a success singleton, or an error holding its cause.
 */
package app.conversation

sealed class ActionResult {
    object Success : ActionResult()
    data class Error(val throwable: Throwable) : ActionResult()
}
