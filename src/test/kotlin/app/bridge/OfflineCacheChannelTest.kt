/*
 * Drives the offline cache method channel of an AppHost and watches its events channel. The listen
 * on the events channel is made when the test instance is built, so `events` holds every event the
 * host posts from then on. `host.run(ms)` advances queued work such as download progress, so state
 * checks come after a run. `region` picks one entry by id out of a fresh listRegions reply.
 */
package app.bridge

import com.yandex.mapkit.MapKitFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import to.chargers.AppHost

@RunWith(RobolectricTestRunner::class)
class OfflineCacheChannelTest {
    private val host = AppHost()
    private val channel = "to.chargers/offline_cache"
    /**
     * The run(0) lets the listen complete before the first call is made.
     */
    private val events = host.dart.listen("to.chargers/offline_cache_events", null).also { host.run(0) }

    private fun call(method: String, args: Map<String, Any>? = null) = host.call(channel, method, args?.let { HashMap(it) })
    /**
     * `single` fails the test when no region, or more than one, has the id.
     */
    private fun region(id: Int) = (call("listRegions").result as List<*>).map { it as Map<*, *> }.single { it["id"] == id }
    private fun eventsOf(type: String) = events.filterIsInstance<Map<*, *>>().filter { it["type"] == type }

    @Test
    fun regionsDownloadPauseStopDropAndClear() {
        // clearAll answers null and also posts a regions_update event.
        assertNull(call("clearAll").result)
        assertTrue(eventsOf("regions_update").isNotEmpty())

        // Region 2 has parent 1, and region 1 lists it among its cities.
        region(2).run {
            assertEquals("Москва", this["name"])
            assertEquals("available", this["state"])
            assertEquals(287956127, this["sizeBytes"])
            assertEquals(1717372800000L, this["releaseTime"])
            assertEquals(1, this["parentId"])
        }
        assertEquals(listOf("Москва"), region(1)["cities"])

        // Clearing first makes the state list hold only this download's events.
        events.clear()
        assertNull(call("startDownload", mapOf("regionId" to 2)).result)
        // 1000 ms is enough for region 2 to go from downloading to completed. After that its
        // progress is 1.0, and the total size equals its 287956127 bytes.
        host.run(1000)
        assertEquals(listOf("downloading", "completed"), eventsOf("region_state_changed").map { it["state"] })
        assertTrue(eventsOf("region_progress").isNotEmpty())
        assertEquals(1.0, region(2)["progress"])
        assertEquals(287956127, call("getTotalSize").result)

        // Region 4 is paused after 150 ms and still shows paused after 1000 ms more. A stop after
        // resuming puts it back to available.
        call("startDownload", mapOf("regionId" to 4))
        host.run(150)
        call("pauseDownload", mapOf("regionId" to 4))
        host.run(1000)
        assertEquals("paused", region(4)["state"])
        call("resumeDownload", mapOf("regionId" to 4))
        host.run(150)
        call("stopDownload", mapOf("regionId" to 4))
        host.run(1000)
        assertEquals("available", region(4)["state"])

        events.clear()
        assertNull(call("dropRegion", mapOf("regionId" to 2)).result)
        // A drop posts region_state_changed before regions_update, and the total size falls to 0.
        assertEquals(listOf("region_state_changed", "regions_update"), events.map { (it as Map<*, *>)["type"] }.take(2))
        assertEquals(0, call("getTotalSize").result)

        // Both switches are checked on the MapKit offlineCacheManager itself, not only in the
        // reply.
        call("enableAutoUpdate", mapOf("enable" to false))
        call("allowUseCellularNetwork", mapOf("allow" to false))
        val manager = MapKitFactory.getInstance().offlineCacheManager
        assertFalse(manager.isAutoUpdateEnabled)
        assertFalse(manager.isCellularNetworkAllowed)
    }

    @Test
    fun badArgumentsUnknownMethodsAndFailures() {
        // A missing regionId gives BAD_ARGS with its message. An unknown method gives
        // notImplemented, and "yes" where a boolean is expected gives NATIVE_ERROR.
        call("startDownload").run { assertEquals("BAD_ARGS", errorCode); assertEquals("regionId required", errorMessage) }
        assertTrue(call("listCities").isNotImplemented)
        assertEquals("NATIVE_ERROR", call("enableAutoUpdate", mapOf("enable" to "yes")).errorCode)

        // Region 99 does not exist. The failure does not come back as the reply; it arrives after
        // run(0) as a region_error event carrying the id.
        call("startDownload", mapOf("regionId" to 99))
        host.run(0)
        assertEquals(99, eventsOf("region_error").single()["regionId"])
    }
}
