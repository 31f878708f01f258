/*
 * Runs setCompanyIcons against a local HTTP server whose handler blocks on a latch. This lets a
 * test check the map before the icon arrives, then release the download at a chosen moment.
 * GeoSearch.lock is shared between tests, so the pin size test restores its default in a finally
 * block.
 */
package app.bridge

import android.graphics.Bitmap
import app.map3.GeoSearch
import app.map3.IconCache2
import app.map3.MapPinSizes
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** setCompanyIcons: the map config is stored, its icons fetched and cached, and the views redrawn when one arrives. */
@RunWith(RobolectricTestRunner::class)
class MapIconsTest {
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/ev-lab.png") { ex ->
            release.await()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        start()
    }

    @After
    fun tearDown() { release.countDown(); server.stop(0) }

    @Test
    fun setCompanyIconsStoresTheConfigCachesTheIconsAndRedrawsTheMap() {
        IconCache2.cacheDir = null // as in a fresh process: the plugin picks the directory
        val m = MapFixture()
        m.call("addMarkers", mapOf("locations" to listOf(station(101, 59.94, 30.31, company = "ev-lab"))))
        // Reads the z= field of the single object line for station 101.
        fun z() = m.objects("id=101").single().substringAfter(" z=").substringBefore(" ")
        assertEquals("3.0", z())

        val url = "http://127.0.0.1:${server.address.port}/ev-lab.png"
        val reply = m.host.call(MAP, "setCompanyIcons", mapOf("data" to mapOf(
            "company_icons" to mapOf("ev-lab" to mapOf("hex" to "#FF6F00", "DC" to url, "AC" to url)),
            "service_icons" to emptyMap<String, Any>(), "address_icons" to emptyMap<String, Any>())))
        assertEquals(true, reply.result)
        // z changes before any download finishes, so the stored config alone takes effect.
        assertEquals("20.0", z()) // a company-icon location: the config is in use at once
        // Redraws are counted after the host has run, so the later count sees only the one redraw
        // the icon brings.
        m.host.run(500)
        val redraws = m.events("change_location_counts_in_view").size

        // The icon arrives: it is cached on disk and the map redraws by itself.
        release.countDown()
        val dir = File(m.host.activity.filesDir, "map_icons")
        val until = System.currentTimeMillis() + 5000
        // Waits up to 5 s, polling every 20 ms, for a file in the cache dir; the 100 ms sleep and
        // run(200) let the redraw that follows reach the events.
        while (dir.list().isNullOrEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
        Thread.sleep(100)
        m.host.run(200)
        assertEquals(redraws + 1, m.events("change_location_counts_in_view").size)
        assertEquals(dir.canonicalPath, IconCache2.cacheDir!!.canonicalPath)
        // Files ending in .meta are left out, so this counts cached images alone: exactly one for
        // the one URL.
        assertEquals(1, dir.listFiles()!!.count { !it.name.endsWith(".meta") })
    }

    @Test
    fun setCompanyIconsWithMapPinSizesRedrawsTheServicesAtTheNewSizeAtOnce() {
        val m = MapFixture()
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 5, "coords" to listOf(59.945, 30.30)))))
        fun icon() = m.objects("type=service").single().substringAfter("icon=").substringBefore(" direction")
        // Before any pin sizes are set, the service pin is 15x15.
        assertEquals("bitmap 15x15", icon())
        val bucket = mapOf("zoom_max" to 21, "regular" to mapOf("factor" to 1.0, "border" to 1.0), "premium" to mapOf("factor" to 1.2, "border" to 1.0))
        try {
            // Only map_pin_sizes carries data here, and the service pin becomes 40x40 within the
            // same call.
            m.host.call(MAP, "setCompanyIcons", mapOf("data" to emptyMap<String, Any>(),
                "map_pin_sizes" to mapOf("base_size_android" to 40, "buckets" to listOf(bucket))))
            assertEquals("bitmap 40x40", icon())
        } finally {
            // Restores the shared default so that other tests see the normal size.
            GeoSearch.lock.pinSizes = MapPinSizes.DEFAULT
        }
    }
}
