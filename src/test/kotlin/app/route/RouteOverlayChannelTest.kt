/*
 * Registers TextRecordingCanvas as a Robolectric shadow, so the text painted into badge bitmaps
 * can be checked. The route overlay channel is then driven on view 1, and results are read from
 * the map's describe() lines. lines() condenses each polyline to its point count, ends, colour,
 * width and dash, and placemarks() counts placemarks by z-index. Colours sent as six hex digits
 * come back with an FF alpha, as "#10B981" becoming "#FF10B981" shows.
 */
package app.route

import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import to.chargers.AppHost

/** Records the text drawn on any canvas, which the host's graphics do not render. */
@Implements(Canvas::class)
class TextRecordingCanvas : ShadowLegacyCanvas() {
    @Implementation
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text; super.drawText(text, x, y, paint) }
    /**
     * Shared by every canvas and never cleared by itself; a test clears it just before the drawing
     * it checks.
     */
    companion object { val drawn = mutableListOf<String>() }
}

/** The route overlay channel as Dart calls it, on map view 1: replies, map objects and camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextRecordingCanvas::class])
class RouteOverlayChannelTest {
    private val host = AppHost().apply { engine.platformViewsController.createPlatformView(1, "flutter_map_plugin", HashMap<String, Any>()) }
    private val map get() = host.mapView(1).map

    /**
     * Adds viewId 1 to every call.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>) =
        host.call("to.chargers/route_overlay", method, hashMapOf("viewId" to 1, *args))
    private fun objects(kind: String) = map.describe().map { it.trim() }.filter { it.startsWith(kind) }
    /**
     * Keeps the text from "of " to " z=", for example "2 points from 55.7,37.6 to 55.72,37.62
     * color=#FF10B981 width=6.0 dash=0.0/0.0/0.0".
     */
    private fun lines() = objects("PolylineMapObject").map { it.substringAfter("of ").substringBefore(" z=") }
    /** Placemarks per z-index ("4500.0 hidden" for hidden ones). */
    private fun placemarks() = objects("PlacemarkMapObject").groupingBy {
        // A line with "z=4470.0" that also contains "hidden" is counted under "4470.0 hidden".
        it.substringAfter("z=").substringBefore(" ") + if ("hidden" in it) " hidden" else ""
    }.eachCount()
    /**
     * Each pair becomes a [lat, lng] list, the shape the channel's error text names as
     * List<List<Double>>.
     */
    private fun line(vararg points: Pair<Double, Double>) = ArrayList(points.map { arrayListOf(it.first, it.second) })

    @Test
    fun routeLinePreviewAndDeviationClearPreviewKeepsTheRoute() {
        assertTrue(call("drawRoutePolyline", "geometry" to line(55.7 to 37.6, 55.71 to 37.61, 55.72 to 37.6)).isSuccess)
        // A second route line replaces the first, so only the green one remains.
        call("drawRoutePolyline", "geometry" to line(55.7 to 37.6, 55.72 to 37.62), "color" to "#10B981")
        // The preview is a dashed grey straight line between the two given ends.
        call("drawPreviewPolyline", "fromLat" to 55.7, "fromLng" to 37.6, "toLat" to 55.8, "toLng" to 37.7)
        // The deviation preview is drawn in orange.
        call("drawDeviationPreview", "geometry" to line(55.7 to 37.6, 55.71 to 37.62))
        assertEquals(listOf(
            "2 points from 55.7,37.6 to 55.72,37.62 color=#FF10B981 width=6.0 dash=0.0/0.0/0.0",
            "2 points from 55.7,37.6 to 55.8,37.7 color=#FF94A3B8 width=5.0 dash=20.0/12.0/0.0",
            "2 points from 55.7,37.6 to 55.71,37.62 color=#FFFF8A00 width=6.0 dash=0.0/0.0/0.0"), lines())
        // clearPreview removes the preview and deviation lines but keeps the route.
        assertTrue(call("clearPreview").isSuccess)
        assertEquals(listOf("2 points from 55.7,37.6 to 55.72,37.62 color=#FF10B981 width=6.0 dash=0.0/0.0/0.0"), lines())
    }

    @Test
    fun badgesPointsAndIconsDeclutterFitTheCameraAndClearAllTakesAll() {
        // The stop badge is one bubble at z 4500.
        call("addStopBadges", "badges" to arrayListOf(hashMapOf("lat" to 55.7, "lng" to 37.6, "title" to "12:30", "subtitle" to "5 km")))
        call("setNumberedPoints", "points" to arrayListOf(
            hashMapOf("lat" to 55.7, "lng" to 37.6, "number" to 1, "kind" to "start"), hashMapOf("lat" to 55.72, "lng" to 37.62, "kind" to "finish")))
        // the first segment badge sits 13 px from the stop badge at zoom 10, so it is hidden
        call("setSegmentBadges", "segments" to arrayListOf(
            hashMapOf("lat" to 55.71, "lng" to 37.61, "label" to "12 km"), hashMapOf("lat" to 55.9, "lng" to 37.9, "label" to "30 km")))
        // Cleared right before the start and end badges, so only their text is recorded.
        TextRecordingCanvas.drawn.clear()
        call("setStartEndBadges", "startLat" to 55.7, "startLng" to 37.6, "startLabel" to "S", "startBattery" to 80,
            "endLat" to 55.72, "endLng" to 37.62, "endLabel" to "E")
        // each circle is lettered with its label; the start has its battery pill
        assertEquals(listOf("S", "80%", "E"), TextRecordingCanvas.drawn)
        call("setStopIcons", "coords" to line(55.71 to 37.6))
        // bubble 4500; numbered points, start circle + pill and end circle 4600; segments 4470; stop icon 4450
        assertEquals(mapOf("4500.0" to 1, "4600.0" to 5, "4470.0 hidden" to 1, "4470.0" to 1, "4450.0" to 1), placemarks())
        assertEquals(listOf("2 points from 55.7,37.6 to 55.72,37.62 color=#FF94A3B8 width=5.0 dash=20.0/12.0/0.0"), lines())

        // 40 dp padding, the lower 30 % kept free: the route's centre 55.71 shows above the screen centre
        assertTrue(call("moveCameraToFit", "padding" to 40, "bottomFraction" to 0.3).isSuccess)
        assertEquals(13.27, map.cameraPosition.zoom.toDouble(), 0.01)
        assertEquals(55.7043, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(37.61, map.cameraPosition.target.longitude, 1e-6)
        // At the fitted zoom of 13.27 the badges are far enough apart, so the hidden segment badge
        // shows again and both count at 4470.
        assertEquals(2, placemarks()["4470.0"])

        assertTrue(call("clearAll").isSuccess)
        // clearAll removes every placemark and line.
        assertEquals(emptyList<String>(), objects("Placemark") + objects("Polyline"))
    }

    @Test
    fun routeVariantsRevealTheSelectedOneThenDrawTheOthersDashed() {
        // The third variant's bad geometry and the fourth, non-map entry are skipped, and the call
        // still succeeds.
        assertTrue(call("setRouteVariants", "variants" to arrayListOf(
            hashMapOf("geometry" to line(55.7 to 37.6, 55.71 to 37.63)),
            hashMapOf("geometry" to line(55.7 to 37.6, 55.71 to 37.61, 55.72 to 37.62), "selected" to true),
            hashMapOf("geometry" to "bad"), "not a map")).isSuccess)
        // Running the host lets the reveal finish before the lines are read.
        host.run(1000)
        // The selected variant is listed first, solid blue at width 6; the others follow dashed,
        // translucent and at width 4.
        assertEquals(listOf(
            "3 points from 55.7,37.6 to 55.72,37.62 color=#FF2563EB width=6.0 dash=0.0/0.0/0.0",
            "2 points from 55.7,37.6 to 55.71,37.63 color=#F2475569 width=4.0 dash=10.0/6.0/0.0"), lines())
    }

    @Test
    fun badCallsAreRefused() {
        val noView = host.call("to.chargers/route_overlay", "clearAll", hashMapOf<String, Any>())
        assertEquals("BAD_ARGS" to "viewId required", noView.errorCode to noView.errorMessage)
        val otherView = host.call("to.chargers/route_overlay", "clearAll", hashMapOf("viewId" to 7))
        assertEquals("UNAVAILABLE" to "PlatformMaps for viewId=7 not found", otherView.errorCode to otherView.errorMessage)
        assertEquals("geometry required (List<List<Double>>)", call("drawRoutePolyline").errorMessage)
        // A geometry that is present but not numeric is "malformed" rather than "required".
        assertEquals("geometry malformed", call("drawDeviationPreview", "geometry" to arrayListOf(arrayListOf("x"))).errorMessage)
        assertEquals("toLng required", call("drawPreviewPolyline", "fromLat" to 55.7, "fromLng" to 37.6, "toLat" to 55.8).errorMessage)
        assertEquals("endLabel required", call("setStartEndBadges", "startLat" to 55.7, "startLng" to 37.6, "startLabel" to "S",
            "endLat" to 55.72, "endLng" to 37.62).errorMessage)
        assertEquals("points required (List<Map>)", call("setNumberedPoints").errorMessage)
        // A coordinate with only one number is also malformed.
        assertEquals("coords malformed", call("setStopIcons", "coords" to arrayListOf(arrayListOf(55.7))).errorMessage)
        // A badges value of the wrong type comes back as NATIVE_ERROR.
        assertEquals("NATIVE_ERROR", call("addStopBadges", "badges" to "x").errorCode)
        // Unknown methods answer notImplemented.
        assertTrue(call("drawCircle").isNotImplemented)
        assertEquals(emptyList<String>(), objects("Placemark") + objects("Polyline"))
    }
}
