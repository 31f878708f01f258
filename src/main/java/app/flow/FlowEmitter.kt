/*
 * Adapts one collector to three uses chosen by kind: keeping the first value, passing each value
 * to a Consumer, or treating each emission only as a signal to sync a ChannelOwner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.flow

import androidx.core.util.Consumer
import app.store.ChannelOwner
import app.store.ChildCompletion
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref

class FlowEmitter(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // keep the first value and stop the collection
                (target as Ref.ObjectRef<Any?>).element = value
                // The exception carries this collector as its owner, so the caller can tell its
                // own abort apart from another one.
                throw AbortFlowException(this)
            }
            1 -> (target as Consumer<Any?>).accept(value)
            else -> {
                val owner = target as ChannelOwner
                if (owner.state.current() !is ChildCompletion) {
                    ChannelOwner.sync(owner, true)
                }
            }
        }
    }
}
