/*
 * Checks the marker and data calls of the map channel. Each test sends calls through a fresh
 * MapFixture, then reads the map objects' text descriptions and the click or channel events that
 * the fixture records. Coordinates in descriptions are printed without trailing zeros, so 30.30
 * appears as 30.3. Search prefixes end with a space so that 30.31 does not also match 30.315.
 * Replacing calls are checked by sending a second list and seeing that only its markers remain.
 */
package app.bridge

import android.graphics.Paint
import android.graphics.Typeface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Marker and data methods of the map channel: what they put on the map and what a tap on it sends. */
@RunWith(RobolectricTestRunner::class)
class MapMarkersTest {
    /**
     * JUnit makes a new test instance for each method, so every test starts with its own fixture
     * and an empty map.
     */
    private val m = MapFixture()

    @Test
    fun addMarkersPlacesStationsAndHubsAndATapSendsMarkerClick() {
        val hub = mapOf("id" to 7, "coordinates" to listOf(59.93, 30.33),
            "addresses" to listOf(station(102, 59.93, 30.33), station(103, 59.93, 30.33)))
        // The hub's two stations share one point and draw as a single hub pin that carries the
        // hub's id, not a station id.
        assertEquals(true, m.call("addMarkers", mapOf("locations" to listOf(station(101, 59.94, 30.31)), "hubs" to listOf(hub))).result)
        assertEquals(1, m.objects("PlacemarkMapObject at 59.94,30.31 ").filter { "id=101, type=location" in it }.size)
        assertEquals(1, m.objects("PlacemarkMapObject at 59.93,30.33 ").filter { "data={id=7, type=hub}" in it }.size)

        // tap returns true when something on the map took the tap; clicks come back in the same
        // order as the taps.
        assertTrue(m.tap(59.94, 30.31))
        assertTrue(m.tap(59.93, 30.33))
        val (type, data) = m.clicks()[0]
        assertEquals("location", type)
        assertEquals(101, (data as Map<*, *>)["id"])
        assertEquals("hub" to mapOf("id" to 7, "type" to "hub"), m.clicks()[1])
    }

    @Test
    fun setServicesAndSetSuggestionsReplaceTheirMarkers() {
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 5, "coords" to listOf(59.945, 30.30)))))
        m.call("setSuggestions", mapOf("suggestions" to listOf(mapOf("id" to 9, "coords" to listOf(59.935, 30.32)))))
        // Services are drawn at z 150 and suggestions at z 5.
        assertTrue(m.objects("at 59.945,30.3 ").single().endsWith("z=150.0 visible data={id=5, type=service}"))
        assertTrue(m.objects("at 59.935,30.32 ").single().endsWith("z=5.0 visible data={id=9, type=suggestion}"))
        m.tap(59.945, 30.30)
        assertEquals(listOf("service" to mapOf("id" to 5, "type" to "service")), m.clicks())

        // Each call replaces the markers of its kind: service 5 gives way to 6, and a value that
        // is not a list clears the suggestions.
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 6, "coords" to listOf(59.94, 30.33)))))
        m.call("setSuggestions", mapOf("suggestions" to "none"))
        assertEquals(listOf("data={id=6, type=service}"), m.objects("type=").map { it.substringAfter("visible ") })
    }

    @Test
    fun setPromoCarsPlacesMovesAndRemovesCars() {
        // Every call uses id 3, so later calls update the same car rather than adding one; course
        // 90 and speed 3600 travel with it.
        fun car(lat: Double, lng: Double) = mapOf("id" to 3, "name" to "Tesla", "hex" to "#E31937", "image_url" to "",
            "coordinates" to mapOf("coords" to listOf(lat, lng), "course" to 90.0, "speed" to 3600.0))
        assertEquals(true, m.call("setPromoCars", mapOf("cars" to listOf(car(59.936, 30.315)))).result)
        // Each car makes two map objects at its point, both described with its PromoCar data.
        assertEquals(2, m.objects("at 59.936,30.315 ").filter { "PromoCar(id=3, name=Tesla" in it }.size)
        assertTrue(m.tap(59.936, 30.315))
        val (type, data) = m.clicks().single()
        assertEquals("promo_car", type)
        // The click carries the car's coordinates, course and speed as they were sent.
        assertEquals(mapOf("coords" to listOf(59.936, 30.315), "course" to 90.0, "speed" to 3600.0), (data as Map<*, *>)["coordinates"])

        // The same car elsewhere glides there (in wall-clock time, as on a device).
        m.call("setPromoCars", mapOf("cars" to listOf(car(59.94, 30.32))))
        val until = System.currentTimeMillis() + 3000
        // Polls every 16 ms for up to 3 s, running the host between sleeps, until both objects
        // have reached the new point.
        while (m.objects("at 59.94,30.32 ").size < 2 && System.currentTimeMillis() < until) { Thread.sleep(16); m.host.run(16) }
        assertEquals(2, m.objects("at 59.94,30.32 ").size)
        // An empty list removes every car.
        m.call("setPromoCars", mapOf("cars" to emptyList<Any>()))
        assertTrue(m.objects("PromoCar").isEmpty())
    }

    @Test
    fun setFoundPlacePutsOnePinAndNullTakesItAway() {
        m.call("setFoundPlace", mapOf("coords" to coords(59.94, 30.34)))
        // The second pin replaces the first; the found place has no icon and no data.
        m.call("setFoundPlace", mapOf("coords" to coords(59.95, 30.35)))
        assertEquals(listOf("PlacemarkMapObject at 59.95,30.35 icon=none direction=0.0 z=0.0 visible data=null"), m.objects("PlacemarkMapObject"))
        m.call("setFoundPlace", mapOf("coords" to null))
        assertTrue(m.objects("PlacemarkMapObject").isEmpty())
    }

    @Test
    fun circleModeKeepsTheRadiusCircleAtTheCameraAndReportsIt() {
        m.call("toggleCircleMode", mapOf("isEnabled" to true))
        // With the mode on, a radius of 500 m draws one circle centred on the camera, which starts
        // at 59.9386,30.3141.
        assertEquals(true, m.call("setCircleRadius", mapOf("meters" to 500)).result)
        assertEquals("CircleMapObject at 59.9386,30.3141 radius=500.0m", m.objects("Circle").single().substringBefore(" z="))
        // Moving the camera moves the circle, and an on_circle_changed event reports the new
        // centre and the radius as a double.
        m.call("cameraToCoordinates", mapOf("coords" to coords(59.95, 30.30), "zoom" to 13.0))
        assertEquals("CircleMapObject at 59.95,30.3 radius=500.0m", m.objects("Circle").single().substringBefore(" z="))
        assertEquals(mapOf("coords" to coords(59.95, 30.30), "meters" to 500.0), m.events("on_circle_changed").last())
        // Turning the mode off removes the circle.
        m.call("toggleCircleMode", mapOf("isEnabled" to false))
        assertTrue(m.objects("Circle").isEmpty())
    }

    @Test
    fun drawRoutesDrawsTheLineWithItsLengthAndFitsTheCameraAndClearAllRoutesRemovesThem() {
        val routes = listOf(coords(59.93, 30.30), coords(59.94, 30.30), coords(59.95, 30.35))
        // The check below uses 1 minus the percentage: 0.2 gives 0.8.
        assertEquals(true, m.call("drawRoutes", mapOf("routes" to routes, "percentage" to 0.2)).result)
        assertTrue(m.objects("Polyline").single().startsWith("PolylineMapObject of 3 points from 59.93,30.3 to 59.95,30.35"))
        assertTrue(m.shownAbove(0.8, 59.93 to 30.30, 59.95 to 30.35))
        // 1.11 km + 3.00 km, in a pill at the middle point: the text measured plus 50 px
        val width = (Paint().apply { textSize = 27f; typeface = Typeface.DEFAULT_BOLD }.measureText("4.11 км") + 50).toInt()
        // The pill sits at the middle of the three points, 59.94,30.30, and its bitmap width comes
        // from the measured text.
        assertTrue(m.objects("data=distance").single().startsWith("PlacemarkMapObject at 59.94,30.3 icon=bitmap ${width}x"))
        // A single point given with latitude and longitude keys returns false.
        assertEquals(false, m.call("drawRoutes", mapOf("routes" to listOf(mapOf("latitude" to 60, "longitude" to 30)))).result)

        assertEquals(true, m.call("clearAllRoutes").result)
        // Clearing removes both the line and the distance pill.
        assertTrue(m.objects("Polyline").isEmpty() && m.objects("PlacemarkMapObject").isEmpty())
    }

    @Test
    fun callNavigationPreviewShowsTheGreenThroughLineAndTheNearestLocationsOnly() {
        m.call("addMarkers", mapOf("locations" to listOf(station(101, 59.94, 30.31), station(102, 59.935, 30.33))))
        m.call("drawRoutes", mapOf("routes" to listOf(coords(59.93, 30.30), coords(59.95, 30.35))))
        // The through points are [longitude, latitude] pairs: [30.45, 59.97] becomes the line's
        // end at 59.97,30.45.
        val reply = m.call("callNavigationPreview", mapOf(
            "routes" to listOf(coords(59.93, 30.30), coords(59.95, 30.35)),
            "throught" to listOf(listOf(30.30, 59.93), listOf(30.32, 59.94), listOf(30.45, 59.97)),
            "scaleHeight" to 0.4, "disable_sizing" to false, "location_ids" to listOf(101, 102), "nearest_location_ids" to listOf(102)))
        assertEquals(true, reply.result)
        assertEquals(listOf("PolylineMapObject of 3 points from 59.93,30.3 to 59.97,30.45 color=#FF00FF00 width=5.0 dash=0.0/0.0/0.0 z=100.0 visible data=null"),
            m.objects("Polyline"))
        // scaleHeight 0.4 leaves the route shown above 0.6 of the screen, as 1 - 0.4.
        assertTrue(m.shownAbove(0.6, 59.93 to 30.30, 59.97 to 30.45))
        // A new percentage of 0.7 refits the camera to 1 - 0.7 = 0.3.
        assertEquals(true, m.call("recalculatePreviewRoutesZoom", mapOf("percentage" to 0.7, "hard" to false)).result)
        assertTrue(m.shownAbove(0.3, 59.93 to 30.30, 59.97 to 30.45))
        // Only the green line and the pin of 102, the one nearest location, remain; 101 and the
        // drawRoutes line are gone.
        assertEquals(2, m.objects().size)
        assertEquals(listOf(102), m.objects("type=location").map { it.substringAfter("data={id=").substringBefore(",").toInt() })

        // The preview ends: its line goes and every location on screen is back.
        m.call("clearAllRoutes")
        // Both locations are back after clearAllRoutes.
        assertEquals(listOf(101, 102), m.objects("type=location").map { it.substringAfter("data={id=").substringBefore(",").toInt() }.sorted())
        assertTrue(m.objects("Polyline").isEmpty())
    }
}
