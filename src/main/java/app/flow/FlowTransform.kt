/*
 * Implements three flow operators in one collector: a drop-while filter, an emitter that switches
 * into a given context without dispatching, and a mapper that turns each value into a resolved
 * Double setting. Each constructor fixes kind and fills config, target and operation with the
 * objects that the matching branch casts back in emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.flow

import app.results.DoubleSetting
import app.results.SettingDefaults
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/** Collector shared by several operators; [kind] selects what [emit] does. */
class FlowTransform : FlowCollector<Any?> {
    @JvmField val kind: Int
    @JvmField val config: Any
    @JvmField val target: Any
    @JvmField val operation: Any

    constructor(target: FlowCollector<Any?>, key: v0.d_2, setting: DoubleSetting) {
        kind = 2
        this.target = target
        config = key
        operation = setting
    }

    constructor(matched: Ref.BooleanRef, target: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        kind = 0
        config = matched
        this.target = target
        operation = predicate
    }

    constructor(downstream: FlowCollector<Any?>, emitContext: CoroutineContext) {
        kind = 1
        config = emitContext
        // Thread context elements are computed once here and reused for every emit instead of per
        // value.
        target = threadContextElements(emitContext)
        val emitRef: suspend (Any?) -> Unit = { downstream.emit(it) }
        operation = emitRef
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // drop values until the predicate first fails, then pass everything through
                val downstream = target as FlowCollector<Any?>
                if ((config as Ref.BooleanRef).element) {
                    downstream.emit(value)
                    return
                }
                // Example with predicate it < 3 on 1, 2, 3, 1: 1 and 2 are dropped, 3 fails the
                // predicate and sets the flag, and the last 1 passes unchecked.
                if (!(operation as suspend (Any?) -> Boolean)(value)) {
                    (config as Ref.BooleanRef).element = true
                    downstream.emit(value)
                }
            }
            1 -> withContextUndispatched(config as CoroutineContext, value, target, operation as suspend (Any?) -> Unit)
            else -> {
                // The value's c result for the key is resolved against the setting's default and
                // emitted as a nullable Double.
                val setting = SettingDefaults.resolve((value as v0.b_2).c(config as v0.d_2), (operation as DoubleSetting).defaultValue) as Double?
                (target as FlowCollector<Any?>).emit(setting)
            }
        }
    }
}
