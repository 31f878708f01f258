/*
 * Answers a clear-cache call once: the shared flag drops repeat completions, then a kind 0
 * MainThreadTask on the main thread emits the region list and replies null.
 */
package app.bridge

import com.yandex.mapkit.offline_cache.OfflineCacheManager
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref.BooleanRef

class OfflineClearListener(
    val called: BooleanRef,
    val plugin: OfflineCachePlugin,
    val result: MethodChannel.Result
) : OfflineCacheManager.ClearListener {
    override fun onClearCompleted() {
        if (called.element) return
        called.element = true
        plugin.runOnMainThread(MainThreadTask(0, plugin, result))
    }
}
