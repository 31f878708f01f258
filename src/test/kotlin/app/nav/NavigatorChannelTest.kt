/*
 * Drives the navigator method channel through AppHost the way Dart would, against platform view 1,
 * which is created up front. Results are read from three places: the method replies, the navigator
 * event stream, and the describe() text of every map object and the camera. host.run is called
 * with a duration before positions are read, and a successful start also waits for the car icon to
 * load. The route steps 0.0005° of latitude, about 55.6 m, so most expected numbers are multiples
 * of that step. Fixes use speed 36, which the ETA check treats as 10 m/s.
 */
package app.nav

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import to.chargers.AppHost

/**
 * The navigator channel as Dart calls it, on map view 1: replies, navigator events, map objects and camera.
 * The navigator times fixes and animations by the wall clock, so some cases sleep.
 */
@RunWith(RobolectricTestRunner::class)
class NavigatorChannelTest {
    /**
     * View id 1 and the "flutter_map_plugin" type are what every viewId argument and mapView(1)
     * refer to.
     */
    private val host = AppHost().apply { engine.platformViewsController.createPlatformView(1, "flutter_map_plugin", HashMap<String, Any>()) }
    /**
     * Subscribed before any call so that no navigator event is missed; events(type) filters this
     * list.
     */
    private val events = host.dart.listen("to.chargers/navigator_events", null)
    private val map get() = host.mapView(1).map
    private val camera get() = map.cameraPosition

    /**
     * Every call names view 1; a start that succeeds also waits for the car icon before returning.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>) =
        host.call("to.chargers/navigator", method, hashMapOf("viewId" to 1, *args))
            .also { if (method == "start" && it.isSuccess) awaitCarIcon() }
    // The car icon loads on a background thread; wait until it is on the marker.
    private fun awaitCarIcon() = repeat(300) {
        // Up to 300 tries 10 ms apart, about 3 s: each pumps the host, then returns once the
        // z=6000 placemark carries a bitmap icon; after the last try it gives up without failing.
        host.run(0)
        if (objects("PlacemarkMapObject at").any { "z=6000.0" in it && "icon=bitmap" in it }) return
        Thread.sleep(10)
    }
    private fun objects(kind: String) = map.describe().map { it.trim() }.filter { it.startsWith(kind) }
    private fun events(type: String) = events.map { it as Map<*, *> }.filter { it["type"] == type }
    /**
     * The car marker is the only placemark at z-index 6000; this cuts its "lat,lng" text out of
     * the describe line.
     */
    private fun marker() = objects("PlacemarkMapObject at").single { "z=6000.0" in it }.substringAfter(" at ").substringBefore(" ")
    /**
     * Reads the first point of the single route line, which moves forward as fixes trim the line.
     */
    private fun lineStart() = objects("PolylineMapObject").single().substringAfter("points from ").substringBefore(" ")
    // The marker glides by the wall clock, so positions are compared to about a metre.
    private fun assertNear(expected: String, actual: String) =
        expected.split(",").zip(actual.split(",")).forEach { (e, a) -> assertEquals(e.toDouble(), a.toDouble(), 1e-5) }
    /**
     * The user location layer is always the last describe line.
     */
    private val userLocationLayer get() = map.describe().last()
    // 21 points 55.6 m apart going north: 1112 m.
    private val route = ArrayList((0..20).map { hashMapOf("lat" to 55.75 + it * 0.0005, "lng" to 37.61) })
    /**
     * One stop at point 10 of the route, 0.005° north of the start.
     */
    private val stops = arrayListOf(hashMapOf("lat" to 55.755, "lng" to 37.61, "timeLabel" to "12:30", "distanceLabel" to "5 km"))
    private fun onRoute() {
        call("start", "lat" to 55.75, "lng" to 37.61)
        call("setRoute", "geometry" to route, "isReroute" to true, "stops" to stops)
        // 0.00075° north is 1.5 steps, halfway along the second segment.
        call("updatePosition", "lat" to 55.75075, "lng" to 37.61, "course" to 0.0, "speed" to 36.0)
        host.run(1000)
    }

    @Test
    fun startPlacesTheMarkerAndCameraAgainOnlyUpdatesStopTakesThemAway() {
        // A course of 90 means heading east.
        assertTrue(call("start", "lat" to 55.75, "lng" to 37.61, "course" to 90.0, "speed" to 30.0).isSuccess)
        host.run(100)
        assertEquals("55.75,37.61", marker())
        // The default location layer is hidden while navigating.
        assertTrue("hidden" in userLocationLayer)
        // 60 m ahead along the course, 3D follow
        assertEquals(55.75, camera.target.latitude, 1e-6)
        // Worked: 60 m east at latitude 55.75 is 60 / (111320 × cos 55.75°) ≈ 0.00096° of
        // longitude, so the target is 37.61 + 0.00096 = 37.61096.
        assertEquals(37.61096, camera.target.longitude, 1e-5)
        // Azimuth follows the 90° course, and zoom 18.2 with tilt 58 is the 3D follow view.
        assertEquals(listOf(18.2f, 90f, 58f), listOf(camera.zoom, camera.azimuth, camera.tilt))
        val cam = events("camera").last()
        // The camera event reports the same view as the map.
        assertEquals(listOf(90.0, 58.0), listOf(cam["azimuth"], cam["tilt"]))
        assertEquals(18.2, cam["zoom"] as Double, 1e-6)

        // A second start while running updates the fix and camera mode instead of adding a marker;
        // follow2d flattens the view.
        call("start", "lat" to 55.75005, "lng" to 37.61, "course" to 0.0, "cameraMode" to "follow2d")
        host.run(1000)
        assertNear("55.75005,37.61", marker())
        assertEquals(listOf(0f, 0f), listOf(camera.azimuth, camera.tilt))

        assertTrue(call("stop").isSuccess)
        host.run(600)
        // stop removes every placemark, shows the location layer again, keeps zoom 18.2 and levels
        // the camera.
        assertEquals(emptyList<String>(), objects("PlacemarkMapObject"))
        assertTrue("visible" in userLocationLayer)
        assertEquals(listOf(18.2f, 0f, 0f), listOf(camera.zoom, camera.azimuth, camera.tilt))
    }

    @Test
    fun setRouteDrawsTheLineAndStopsAndFitsTheCameraClearRouteTakesThemAway() {
        call("start", "lat" to 55.75, "lng" to 37.61)
        // Without isReroute, the camera fits the whole route.
        assertTrue(call("setRoute", "geometry" to route, "stops" to stops).isSuccess)
        host.run(1000)
        // All 21 points run from 55.75 to 55.76.
        assertTrue(objects("PolylineMapObject").single().startsWith("PolylineMapObject of 21 points from 55.75,37.61 to 55.76,37.61 color=#FF2563EB width=6.0"))
        // The stop placemark sits at z 4500, below the car marker's 6000.
        assertTrue(objects("PlacemarkMapObject at 55.755,37.61 icon=bitmap").single().contains("z=4500.0"))
        // The fit centres on the route's middle, 55.755, flat, at a zoom that shows the whole 1112
        // m.
        assertEquals(55.755, camera.target.latitude, 1e-5)
        assertEquals(listOf(0f, 0f), listOf(camera.azimuth, camera.tilt))
        assertEquals(14.58, camera.zoom.toDouble(), 0.01)

        assertTrue(call("clearRoute").isSuccess)
        assertEquals(emptyList<String>(), objects("PolylineMapObject"))
        // Only the car marker remains, still at the start fix.
        assertEquals(listOf("55.75,37.61"), objects("PlacemarkMapObject").map { marker() })
    }

    @Test
    fun fixesOnTheRouteSendProgressAndTrimTheLineFixesOffItSendOffRoute() {
        onRoute()
        assertNear("55.75075,37.61", marker())
        // The line now starts at the fix, trimmed of the part behind it.
        assertNear("55.75075,37.61", lineStart())
        assertTrue(objects("PolylineMapObject").single().contains(" to 55.76,37.61 "))
        val progress = events("routeProgress").first()
        // The fix is 1.5 steps in, which is segment 1.
        assertEquals(1, progress["segmentIndex"])
        // Worked: the stop is 10 − 1.5 = 8.5 steps ahead, and 8.5 × 55.6 ≈ 472.6 m.
        assertEquals(472.6, progress["distanceToNextStop"] as Double, 1.0)  // to the stop at point 10
        // 1.5 of 20 steps gives 0.075.
        assertEquals(0.075, progress["progress"] as Double, 0.001)
        assertEquals(102.8, progress["etaSeconds"] as Double, 0.5)      // 1028 m left at 10 m/s
        assertEquals(0f, camera.azimuth)
        // 55.75075 plus 60 m ahead to the north (0.00054°) gives 55.75129.
        assertEquals(55.75129, camera.target.latitude, 1e-4)
        assertTrue(events("camera").isNotEmpty())

        // 630 m east, heading east: off route once the fixes keep it up for 1.2 s
        repeat(3) {
            // 0.01° of longitude here is about 626 m; three fixes 650 ms apart span about 1.3 s,
            // past the 1.2 s hold.
            call("updatePosition", "lat" to 55.75075, "lng" to 37.62, "course" to 90.0, "speed" to 36.0)
            Thread.sleep(650)
        }
        host.run(1000)
        // The event carries the off-route fix's position.
        assertEquals(listOf(mapOf("type" to "offRoute", "lat" to 55.75075, "lng" to 37.62)), events("offRoute"))
        // Off route, the marker follows the fix instead of staying on the old line.
        assertEquals(37.62, marker().substringAfter(",").toDouble(), 1e-4)

        // Dart reroutes from there: the marker snaps to the new line and progress goes on
        call("setRoute", "geometry" to ArrayList(route.map { hashMapOf("lat" to it["lat"], "lng" to 37.62) }), "isReroute" to true)
        Thread.sleep(500)
        host.run(1000)
        // On the new line, the marker keeps the fix's latitude.
        assertNear("55.75075,37.62", marker())
        assertNear("55.75075,37.62", lineStart())
        assertTrue(objects("PolylineMapObject").single().contains(" to 55.76,37.62 "))
        val rerouted = events("routeProgress").last()
        // Worked: 18.5 steps × 55.6 m ≈ 1028.5 m to the route's end.
        assertEquals(1028.5, rerouted["distanceToNextStop"] as Double, 1.0)    // no stops given: the route's end
        // Progress keeps 1.5 of 20 steps on the new line.
        assertEquals(0.075, rerouted["progress"] as Double, 0.001)
        // The reroute raised no second offRoute event.
        assertEquals(1, events("offRoute").size)

        assertTrue(call("stop").isSuccess)
        // stop removes the line and the marker alike.
        assertEquals(emptyList<String>(), objects("Placemark") + objects("Polyline"))
    }

    @Test
    fun fixesWithoutARouteMoveTheMarkerAndCameraThenRunAhead() {
        call("start", "lat" to 55.75, "lng" to 37.61)
        // 0.00008° is about 8.9 m north.
        assertTrue(call("updatePosition", "lat" to 55.75008, "lng" to 37.61, "course" to 0.0, "speed" to 36.0).isSuccess)
        host.run(1000)
        assertNear("55.75008,37.61", marker())
        // Worked: 55.75008 plus 60 m ahead (0.00054°) gives 55.75062.
        assertEquals(55.75062, camera.target.latitude, 1e-5)
        // no new fix: the camera runs 10 m a second ahead
        host.run(1000)
        // 10 m is 0.00009°, so the target becomes 55.75062 + 0.00009 = 55.75071.
        assertEquals(55.75071, camera.target.latitude, 1e-5)
    }

    @Test
    fun cameraModeInsetOverviewPauseAndFocus() {
        onRoute()
        // north_up keeps zoom 18.2 and flattens azimuth and tilt.
        call("setCameraMode", "mode" to "north_up")
        host.run(300)
        assertEquals(listOf(18.2f, 0f, 0f), listOf(camera.zoom, camera.azimuth, camera.tilt))
        call("setBottomInsetPct", "pct" to 0.3)
        host.run(1000)
        assertTrue("focus=160.0,213.85" in map.describe()[1])    // (1 - 0.3) * 470 * 0.65

        call("showRouteOverview")
        host.run(1000)
        // The overview zooms out to the whole route, near the 14.58 fit seen when a route is set.
        assertEquals(14.5, camera.zoom.toDouble(), 0.2)

        call("setFollowPaused", "paused" to true)
        // With follow paused, focusOnPoint centres the camera exactly on the given point.
        call("focusOnPoint", "lat" to 55.76, "lng" to 37.6)
        host.run(1000)
        assertEquals("55.76,37.6", "${camera.target}")
        // 305.5 is 470 × 0.65, which is the focus without the 0.3 inset.
        assertTrue("focus=160.0,305.5" in map.describe()[1])

        call("setFollowPaused", "paused" to false)
        // A fix after unpausing brings back the inset focus, the car's longitude and a follow zoom
        // above 17.
        call("updatePosition", "lat" to 55.75075, "lng" to 37.61, "speed" to 36.0)
        host.run(1000)
        assertTrue("focus=160.0,213.85" in map.describe()[1])
        assertEquals(37.61, camera.target.longitude, 1e-4)
        assertTrue(camera.zoom > 17f)
    }

    @Test
    fun attachAndDetachUserLocationShowAndHideTheLayerOfTheMapId() {
        // These calls pass mapId as a string instead of viewId, and the check reads the reply's
        // result value.
        fun user(method: String, mapId: String) = host.call("to.chargers/navigator", method, hashMapOf("mapId" to mapId)).result
        assertEquals(true, user("attachUserLocation", "1"))
        assertTrue("visible" in userLocationLayer)
        assertEquals(true, user("detachUserLocation", "1"))
        assertTrue("hidden" in userLocationLayer)
        // The unknown view "7" and the non-numeric "x" both answer false and leave the layer
        // hidden.
        assertEquals(listOf(false, false), listOf(user("attachUserLocation", "7"), user("attachUserLocation", "x")))
        assertTrue("hidden" in userLocationLayer)
    }

    @Test
    fun badCallsAreRefused() {
        // A missing viewId is refused before any other argument is checked.
        val noView = host.call("to.chargers/navigator", "start", hashMapOf("lat" to 55.75))
        assertEquals("BAD_ARGS" to "viewId required", noView.errorCode to noView.errorMessage)
        val otherView = host.call("to.chargers/navigator", "stop", hashMapOf("viewId" to 7))
        assertEquals("UNAVAILABLE" to "PlatformMaps for viewId=7 not found", otherView.errorCode to otherView.errorMessage)
        // Argument checks report the first missing key by name.
        assertEquals("lng required", call("start", "lat" to 55.75).errorMessage)
        assertEquals("lat required", call("focusOnPoint", "lng" to 37.6).errorMessage)
        assertEquals("geometry required (List<Map>)", call("setRoute").errorMessage)
        assertEquals("mode required", call("setCameraMode").errorMessage)
        // A geometry of the wrong type comes back as NATIVE_ERROR, not BAD_ARGS.
        assertEquals("NATIVE_ERROR", call("setRoute", "geometry" to "x").errorCode)
        assertTrue(call("reroute").isNotImplemented)
        // Refused calls draw nothing.
        assertEquals(emptyList<String>(), objects("Placemark") + objects("Polyline"))
    }
}
