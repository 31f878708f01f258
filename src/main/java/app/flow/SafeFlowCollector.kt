/*
 * Wraps an upstream flow so an action runs after it ends, getting the failure cause, or null on
 * normal completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.flow.ThrowingCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

class SafeFlowCollector(
    @JvmField val upstream: Flow<Any?>,
    @JvmField val action: suspend FlowCollector<Any?>.(Throwable?) -> Unit
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // run the action with the failure, then rethrow it
            invokeAction(ThrowingCollector(e), action, e)
            throw e
        }
        // On success the action's emissions go through a SafeCollector bound to the current
        // context, and its interception is released even if the action throws.
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            safeCollector.action(null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
