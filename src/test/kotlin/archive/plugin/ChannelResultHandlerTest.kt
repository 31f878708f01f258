/*
 * Builds ChannelResultHandler around either a PendingResult or a CountDownLatch and calls its Dart
 * reply methods directly. Each reply either decides a ZipItemOperation for the pending item or
 * counts the latch down.
 */
package archive.plugin

import operation.ZipItemOperation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pending.PendingResult
import java.util.concurrent.CountDownLatch

/** The zip-progress replies from Dart: what each one does to the pending zip item. */
@RunWith(RobolectricTestRunner::class)
class ChannelResultHandlerTest {
    @Test
    fun dartRepliesDecideTheZipItemAndReleaseTheLatch() {
        val outcomes = mutableListOf<Any?>()
        // A new handler serves each reply, and all of them feed one outcomes list through the
        // PendingResult lambda, which returns true.
        fun handler() = ChannelResultHandler(1, PendingResult { outcomes += it; true })
        // Only "cancel" and "skipItem" change the item; "other", null, an error and notImplemented
        // all fall back to INCLUDE_ITEM.
        listOf("cancel", "skipItem", "other", null).forEach { handler().success(it) }
        handler().error("E", "failed", null)
        handler().notImplemented()
        assertEquals(
            listOf(ZipItemOperation.CANCEL, ZipItemOperation.SKIP_ITEM) + List(4) { ZipItemOperation.INCLUDE_ITEM },
            outcomes
        )

        val latch = CountDownLatch(3)
        // Each of the three reply kinds counts the latch down once, taking it from 3 to 0.
        ChannelResultHandler(0, latch).apply { success(null); error("E", null, null); notImplemented() }
        assertEquals(0L, latch.count)
    }
}
