/*
 * Drives one map platform view through a MapFixture, which is built from creation params. `call`
 * reaches that view, `events` reads what it sent back on its event channel, and `objects` and
 * `describe` read what is drawn on the map. `host.run` advances the host's queued work, so checks
 * that follow delayed drawing, timers or channel replies run it first. Every test builds its own
 * fixture, so nothing carries over between tests.
 */
package app.bridge

import com.yandex.mapkit.geometry.Point
import io.flutter.embedding.engine.dart.DartEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The platform view: creation params, lifecycle calls, its events and the viewId check. */
@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    @Test
    fun creationParamsSetCameraStyleThemeAndLayers() {
        val m = MapFixture()
        assertEquals("camera target=59.9386,30.3141 zoom=12.0 azimuth=0.0 tilt=0.0", m.map.describe()[0])
        assertEquals("style=58 chars night=true fastTap=true tilt=false rotate=false", m.map.describe()[2])
        // Creating the map sends exactly one map_rendered event, with an empty payload.
        assertEquals(listOf(emptyMap<String, Any>()), m.events("map_rendered"))
        // A service's coords are a [latitude, longitude] list. With layers set up, the one service
        // becomes one drawn object.
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 5, "coords" to listOf(59.94, 30.31)))))
        assertEquals(1, m.objects("type=service").size)

        // No initial coordinates, style or layers: the fixed start point, the default style, no services;
        // a user-location icon of another kind than yandex: drawn icons on the user's pin and arrow.
        val bare = MapFixture(mapOf("theme" to "light", "user_location_icon" to mapOf("pin" to mapOf("kind" to "dot"))))
        assertEquals("camera target=55.751574,37.573856 zoom=10.0 azimuth=0.0 tilt=0.0", bare.map.describe()[0])
        assertTrue(bare.map.describe()[2].startsWith("style=default night=false"))
        bare.call("setServices", mapOf("services" to listOf(mapOf("id" to 5, "coords" to listOf(55.75, 37.57)))))
        assertTrue(bare.objects("type=service").isEmpty())
        // Both fixtures get a user location, so each draws the user's pin and arrow placemarks.
        for (f in listOf(m, bare)) f.view.userLocation.setLocation(Point(55.75, 37.57))
        // userIcons reads only the `describe` lines after the "layer objects:" marker. For each
        // placemark it takes the word after "icon=", which is "none" until an icon is set and
        // starts with "bitmap" once one is drawn.
        fun userIcons(f: MapFixture) = f.map.describe().let { it.drop(it.indexOf("layer objects:")) }.filter { "PlacemarkMapObject" in it }.map { it.substringAfter("icon=").substringBefore(" ") }
        // Drawn icons arrive later, so the loop runs the host queue every 20 ms until no placemark
        // shows "none". The 3 second deadline ends the loop anyway, so a failure shows in the
        // assert instead of hanging.
        val until = System.currentTimeMillis() + 3000
        while (userIcons(bare).contains("none") && System.currentTimeMillis() < until) { Thread.sleep(20); bare.host.run(0) }
        // The default fixture asks for no drawn kind, so both of its user placemarks stay without
        // an icon.
        assertEquals(listOf("none", "none"), userIcons(m))
        assertTrue(userIcons(bare).toString(), userIcons(bare).all { it.startsWith("bitmap") })
    }

    @Test
    fun tapAndFinishedMovesAreSentAsEvents() {
        val m = MapFixture()
        // tap returns false, yet the tap still yields one map_click event that carries the tapped
        // point to within 1e-9.
        assertFalse(m.tap(59.9386, 30.3141))
        val click = m.events("map_click").single() as Map<*, *>
        assertEquals(59.9386, click["latitude"] as Double, 1e-9)
        assertEquals(30.3141, click["longitude"] as Double, 1e-9)

        // A move made by a call ends in a single on_map_move event with finished=true. Its region
        // corners must equal the map's visibleRegion after the move.
        m.call("cameraToCoordinates", mapOf("coords" to coords(55.75, 37.62), "zoom" to 14.0))
        val move = m.events("on_map_move").single() as Map<*, *>
        val region = m.map.visibleRegion
        assertEquals(coords(55.75, 37.62), move["coords"])
        assertEquals(14.0, move["zoom"])
        assertEquals(true, move["finished"])
        // topLeft is compared as a latitude/longitude map and bottomRight through `coords`, so
        // `coords` builds that same map shape.
        assertEquals(mapOf("latitude" to region.topLeft.latitude, "longitude" to region.topLeft.longitude),
            (move["region"] as Map<*, *>)["topLeft"])
        assertEquals(coords(region.bottomRight.latitude, region.bottomRight.longitude), (move["region"] as Map<*, *>)["bottomRight"])
    }

    @Test
    fun pauseKeepsZIndicesThatRestoreZIndexConfigurationChangeAndResumePutBack() {
        val m = MapFixture()
        // A freshly added marker sits at z 3.0.
        m.call("addMarkers", mapOf("locations" to listOf(station(101, 59.94, 30.31))))
        // z reads the number after " z=" in the marker's `describe` line.
        fun z() = m.objects("id=101").single().substringAfter(" z=").substringBefore(" ")
        assertEquals("3.0", z())
        m.call("onPause")
        // onPause leaves the view stopped until onResume, the last call in the loop.
        assertTrue(m.view.stopped)
        // Each pass first raises marker 101 to z 16.0 with setViewingLocation. In this way every
        // restoring call starts from the raised state, and the assert message names the call that
        // failed.
        for (restore in listOf("restoreZIndex", "onConfigurationChanged", "onResume")) {
            m.call("setViewingLocation", mapOf("id" to 101, "isAppend" to false))
            assertEquals("16.0", z())
            m.call(restore)
            assertEquals(restore, "3.0", z())
        }
        assertFalse(m.view.stopped)
    }

    @Test
    fun detachDropsTheOverlayAndAttachRestartsTheMap() {
        val m = MapFixture()
        // The marker overlay is made by queued work, so 100 ms of host time must pass before it
        // exists.
        m.host.run(100)
        assertNotNull(m.view.markerOverlay)
        // Detaching clears the overlay at once, with no host run needed.
        m.call("onViewDetachedFromWindow")
        assertNull(m.view.markerOverlay)
        // Pausing before reattaching checks that attaching also clears the stopped state, not only
        // that it rebuilds the overlay.
        m.call("onPause")
        m.call("onViewAttachedToWindow")
        m.host.run(100)
        assertNotNull(m.view.markerOverlay)
        assertFalse(m.view.stopped)
    }

    @Test
    fun removeMapDisposesTheViewAndLaterCallsReachNothing() {
        val m = MapFixture()
        m.call("setFoundPlace", mapOf("coords" to coords(59.94, 30.34)))
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 5, "coords" to listOf(59.94, 30.31)))))
        // removeMap answers true and clears every map object.
        assertEquals(true, m.call("removeMap").result)
        assertTrue(m.objects().isEmpty())
        // Calls after removal still answer true, but the camera keeps its zoom of 12.
        assertEquals(true, m.call("zoomIn").result)
        // new map config redraws no disposed view
        m.host.call(MAP, "setCompanyIcons", mapOf("data" to mapOf("company_icons" to emptyMap<String, Any>(),
            "service_icons" to emptyMap<String, Any>(), "address_icons" to emptyMap<String, Any>())))
        m.host.run(500)
        assertEquals(12f, m.camera.zoom)
        assertTrue(m.events("on_map_move").isEmpty())
        assertTrue(m.map.describe().none { "type=service" in it })
        // the view's event channel is gone with it
        val late = m.host.dart.listen("$MAP/events1", null).also { m.host.run(0) }
        assertEquals(DartEvent.Kind.LISTEN_FAILED, (late.single() as DartEvent).kind)
    }

    @Test
    fun aCallWithoutViewIdIsRefused() {
        val m = MapFixture()
        // Args without a view id get INVALID_VIEW_ID, and the camera keeps zoom 12.
        val reply = m.host.call(MAP, "zoomIn", mapOf("zoom" to 1))
        assertEquals("INVALID_VIEW_ID", reply.errorCode)
        assertEquals(12f, m.camera.zoom)
    }
}
