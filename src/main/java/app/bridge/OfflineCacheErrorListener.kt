/*
 * Forwards offline cache failures to OfflineCachePlugin as events: general errors go through
 * reportError, and region errors become a region_error event sent on the main thread.
 */
package app.bridge

import com.yandex.mapkit.offline_cache.OfflineCacheManager
import com.yandex.runtime.Error

class OfflineCacheErrorListener(
    val plugin: OfflineCachePlugin
) : OfflineCacheManager.ErrorListener {

    override fun onError(error: Error) {
        plugin.reportError("offline cache error: $error")
    }

    override fun onRegionError(error: Error, regionId: Int) {
        val data = mapOf(
            "type" to "region_error",
            "regionId" to regionId,
            "message" to error.toString()
        )
        plugin.runOnMainThread { plugin.sendEvent(data) }
    }



}
