/*
 * Calls the flow operator classes in app/flow directly. The file-level Suppress opens kotlinx
 * internals such as AbortFlowException to the test. `seen` records every value that reaches
 * `downstream`. `failure` runs a suspending block and returns what it threw; when the block throws
 * nothing, the `!!` itself fails the test. Tests that use `seen` more than once clear it between
 * checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import app.results.DoubleSetting
import app.store.ChannelOwner
import app.store.ChildCompletion
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

/** The kotlinx flow operators kept in app/flow. */
@RunWith(RobolectricTestRunner::class)
class FlowFragmentsTest {
    private val seen = mutableListOf<Any?>()
    private val downstream = FlowCollector<Any?> { seen += it }

    private fun failure(block: suspend () -> Unit): Throwable =
        runCatching { runBlocking { block() } }.exceptionOrNull()!!

    @Test
    fun blockFlowEmitsWhatTheBlockSendsAndMustEndClosed() = runBlocking {
        // The block sends 1 and 2, and closes the channel only when `close` is true.
        fun blockFlow(close: Boolean) = BlockChannelFlow<Int>({ send(1); send(2); if (close) close() }, EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND)
        assertEquals(listOf(1, 2), blockFlow(true).toList())
        // Ending the block without a close fails the collection, with a message that names
        // awaitClose.
        assertTrue(failure { blockFlow(false).toList() }.message!!.contains("awaitClose"))
    }

    @Test
    fun actionFailureKeepsTheCauseAsSuppressed() {
        val cause = IllegalStateException("upstream")
        // When the action throws its own exception, the upstream cause is kept as a suppressed
        // exception on it.
        val thrown = failure { invokeAction(downstream, { throw IllegalArgumentException("action") }, cause) }
        assertEquals(listOf(cause), thrown.suppressed.toList())
        // When the action rethrows the cause itself, nothing is suppressed, since an exception
        // cannot suppress itself.
        assertEquals(0, failure { invokeAction(downstream, { throw cause }, cause) }.suppressed.size)
    }

    @Test
    fun emitterTakesTheFirstValuePassesValuesOnOrSyncsItsOwner() = runBlocking {
        val first = Ref.ObjectRef<Any?>()
        val emitter = FlowEmitter(0, first)
        // Kind 0 stores the first value in the Ref, then aborts with an AbortFlowException owned
        // by this emitter, which ends the collection after one value.
        assertSame(emitter, (failure { emitter.emit("a") } as AbortFlowException).owner)
        assertEquals("a", first.element)
        // Kind 1 hands each value to the Consumer.
        FlowEmitter(1, androidx.core.util.Consumer<Any?> { seen += it }).emit("b")
        assertEquals(listOf<Any?>("b"), seen)
        val owner = ChannelOwner()
        // Kind 2 syncs its ChannelOwner only once the owner's state is a ChildCompletion. So the
        // first emit does nothing and the second syncs once, with force true.
        FlowEmitter(2, owner).emit("ignored")
        owner.state.value = ChildCompletion()
        FlowEmitter(2, owner).emit("ignored")
        assertEquals(1 to true, owner.syncCount to owner.lastForce)
    }

    @Test
    fun transformDropsWhileTrueEmitsInContextAndReadsSettings() = runBlocking {
        // The BooleanRef marks when dropping has ended. 1 and 2 are dropped, 3 ends the dropping,
        // and the later 1 still passes.
        val dropWhile = FlowTransform(Ref.BooleanRef(), downstream) { v: Any? -> (v as Int) < 3 }
        listOf(1, 2, 3, 1).forEach { dropWhile.emit(it) }
        assertEquals(listOf<Any?>(3, 1), seen)

        val names = mutableListOf<String?>()
        // The value is emitted in the given context, so the collector sees the CoroutineName
        // "emit".
        FlowTransform(FlowCollector { names += currentCoroutineContext()[CoroutineName]?.name }, CoroutineName("emit")).emit(0)
        assertEquals(listOf<String?>("emit"), names)

        seen.clear()
        val key = v0.d_2("zoom")
        // The value stored under the key is emitted when present (3.0). Otherwise the
        // DoubleSetting default of 1.5 is used.
        val setting = FlowTransform(downstream, key, DoubleSetting(1.5))
        setting.emit(v0.b_2().apply { values[key] = 3.0 })
        setting.emit(v0.b_2())
        assertEquals(listOf<Any?>(3.0, 1.5), seen)
    }

    @Test
    fun completionActionSeesNullOrTheFailure() = runBlocking {
        val causes = mutableListOf<Throwable?>()
        // On normal completion the action gets a null cause and may still emit "end" downstream.
        assertEquals(listOf<Any?>(1, 2, "end"), SafeFlowCollector(flowOf(1, 2)) { causes += it; emit("end") }.toList())
        val boom = IllegalStateException("boom")
        // On failure the action gets the exception, and the same exception is then rethrown to the
        // collector.
        assertSame(boom, failure { SafeFlowCollector(flow { emit(1); throw boom }) { causes += it }.toList() })
        assertEquals(listOf(null, boom), causes)
    }
}
