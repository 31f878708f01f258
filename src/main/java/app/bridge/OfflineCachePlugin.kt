/*
 * Bridges the MapKit offline cache to Flutter over a method channel and an event channel, both
 * registered as soon as the plugin is constructed. Method calls are handed to ChannelHandler on
 * the main thread. The listener objects and helper methods turn cache state into maps sent through
 * eventSink. Every event goes through sendEvent, so anything emitted while eventSink is null is
 * dropped.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.offline_cache.OfflineCacheManager
import com.yandex.mapkit.offline_cache.Region
import app.charging.RegionMapper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

public class OfflineCachePlugin(
    messenger: BinaryMessenger
) : MethodCallHandler {

    val methodChannel = MethodChannel(messenger, "to.chargers/offline_cache")
    val eventChannel = EventChannel(messenger, "to.chargers/offline_cache_events")
    @JvmField var eventSink: EventChannel.EventSink? = null
    @JvmField var active: Boolean = false

    val handler = Handler(Looper.getMainLooper())

    @JvmField val regionListener = RegionListUpdateListener(this)
    @JvmField val stateListener = RegionStateListener(this)
    @JvmField val errorListener = OfflineCacheErrorListener(this)

    init {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(OfflineEventSink(this))
    }


    fun emitRegionEvent(id: Int, type: String) {
        // Without a manager this returns silently, unlike emitRegionsUpdate, which reports an
        // error.
        val mgr = getManager() ?: return
        val payload = try {
            val state = RegionMapper.stateName(mgr.getState(id))
            val progress = mgr.getProgress(id)
            mapOf(
                "type" to type,
                "regionId" to id,
                "state" to state,
                "progress" to progress
            )
        } catch (t: Throwable) {
            Log.e("OfflineCache", "emitRegionEvent($type, $id) failed", t)
            // fall back to an event without state and progress
            mapOf(
                "type" to type,
                "regionId" to id
            )
        }
        sendEvent(payload)
    }



    fun emitRegionsUpdate() {
        val mgr = getManager()
        if (mgr == null) {
            reportError("MapKit/OfflineCacheManager not available")
            return
        }
        // A failed region listing yields an empty list, so Flutter receives regions_update with no
        // regions rather than an error.
        val regions = collectRegions(mgr)
        sendEvent(
            mapOf(
                "type" to "regions_update",
                "regions" to regions
            )
        )
    }


    fun reportError(message: String) {
        Log.e("OfflineCache", message)
        val data = mapOf(
            "type" to "error",
            "message" to message
        )
        // The log entry is written at once on the calling thread, while the event is sent on the
        // main thread.
        runOnMainThread { sendEvent(data) }
    }

    fun runOnMainThread(task: () -> Any?) {
        // On the main thread the task runs synchronously before this returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task()
        } else {
            handler.post { task() }
        }
    }


    fun sendEvent(map: Map<String, Any?>) {
        try {


            eventSink?.success(map)

        } catch (t: Throwable) {
            // Exceptions from the sink are logged here and never reach callers.
            Log.e("OfflineCache", "eventSink.success failed", t)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every call, whatever its method name, goes through ChannelHandler with kind 0 on the
        // main thread.
        runOnMainThread(ChannelHandler(this, call, result, 0))
    }


    companion object {
        @JvmStatic
        fun getManager(): OfflineCacheManager? {
            return try {
                val mgr = MapKitFactory.getInstance().offlineCacheManager
                // Null when MapKit throws or the manager is no longer valid, so callers need only
                // a null check.
                if (mgr.isValid) mgr else null
            } catch (t: Throwable) {
                Log.e("OfflineCache", "OfflineCacheManager unavailable", t)
                null
            }
        }

        fun collectRegions(mgr: OfflineCacheManager): List<Any> {
            return try {
                val regions: List<Region> = mgr.regions()
                regions.map { region -> RegionMapper.toMap(region, mgr) }
            } catch (t: Throwable) {
                Log.e("OfflineCache", "collectRegionMaps failed", t)
                emptyList()
            }
        }
        /** Reads the "regionId" argument as Int/Long/Number and returns Int? */
        fun parseRegionId(call: MethodCall): Int? {
            // A missing argument gives null. Long values are truncated to Int, a Double of 7.9
            // becomes 7, and strings give null.
            val any = call.argument<Any>("regionId") ?: return null
            return when (any) {
                is Int -> any
                is Long -> any.toInt()
                is Number -> any.toInt()
                else -> null
            }
        }

    }


}
