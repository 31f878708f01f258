/*
 * Answers a size request once: the shared flag drops repeat callbacks, then a kind 1
 * MainThreadTask replies on the main thread with the size, or 0 when it is null.
 */
package app.bridge

import com.yandex.mapkit.offline_cache.OfflineCacheManager
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref.BooleanRef

class OfflineSizeListener(
    val called: BooleanRef,
    val plugin: OfflineCachePlugin,
    val result: MethodChannel.Result
) : OfflineCacheManager.SizeListener {
    override fun onSizeComputed(size: Long?) {
        if (called.element) return
        called.element = true
        plugin.runOnMainThread(MainThreadTask(result, size))
    }
}
