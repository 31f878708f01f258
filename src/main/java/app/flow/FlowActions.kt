/*
 * Runs a flow callback that receives the flow's failure cause, keeping both exceptions if the
 * callback fails too.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs action with cause on collector. When the action itself throws, cause (if different) is
 * attached to that exception as suppressed, so neither failure is lost.
 */
internal suspend fun invokeAction(
    collector: FlowCollector<Any?>,
    action: suspend FlowCollector<Any?>.(Throwable?) -> Unit,
    cause: Throwable?
) {
    try {
        collector.action(cause)
    } catch (e: Throwable) {
        // The identity check keeps an exception from being added to itself, which addSuppressed
        // rejects with IllegalArgumentException.
        if (cause != null && cause !== e) e.addSuppressed(cause)
        throw e
    }
}
