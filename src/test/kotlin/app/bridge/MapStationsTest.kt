/*
 * Checks station and hub pins: how updates, viewing, spinners, cards, route stops, the layers
 * filter and shed mode change each pin's z order, icon and presence. It also checks which count
 * and shed events the channel sends. Tests read z values and ids from object descriptions and
 * compare icon objects by identity from the fixture view's station and address registries. Several
 * checks depend on the passes that follow addMarkers, camera moves and redrawMarkers, which
 * recount the pins in view.
 */
package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Station and hub pins: updates, viewing, spinner, cards, route stops, the layer, and the count and shed events. */
@RunWith(RobolectricTestRunner::class)
class MapStationsTest {
    /**
     * Each test gets a new fixture, so no pins carry over between tests.
     */
    private val m = MapFixture()

    /** A free station (z 15) whose stats give it a card beside its pin where there is room. */
    private fun free(id: Int, lat: Double, lng: Double) = station(id, lat, lng) + mapOf("available_id" to 0, "stats" to listOf(3, 1, 1))
    /**
     * Reads the z value from the one object whose description contains "id=<id>,"; the comma keeps
     * 201 from also matching 2010.
     */
    private fun z(id: Int) = m.objects("id=$id,").single().substringAfter(" z=").substringBefore(" ")
    /**
     * Icons are compared by identity, so this returns the placemark's icon object itself.
     */
    private fun icon(id: Int) = m.view.hub.stations.entriesById[id]!!.placemark.icon
    /**
     * The latest change_location_counts_in_view event.
     */
    private fun count() = m.events("change_location_counts_in_view").last()
    /**
     * A hub of two stations at the same point, used by several tests.
     */
    private val hub7 = mapOf("id" to 7, "coordinates" to listOf(59.93, 30.33),
        "addresses" to listOf(station(301, 59.93, 30.33), station(302, 59.93, 30.33)))

    @Test
    fun updateLocationAndAddMarkersOfAKnownStationUpdateItsPinWhichComesBackAsUpdated() {
        m.call("addMarkers", mapOf("locations" to listOf(free(201, 59.94, 30.31), free(202, 59.935, 30.32))))
        // Free stations with stats sit at z 15.
        assertEquals(listOf("15.0", "15.0"), listOf(z(201), z(202)))
        assertEquals(true, m.call("updateLocation", mapOf("location" to station(201, 59.94, 30.31), "type" to "update")).result)
        m.call("addMarkers", mapOf("locations" to listOf(station(202, 59.935, 30.32))))
        // Both an update and a repeated addMarkers with plain data redraw the known station,
        // dropping it to z 3.
        assertEquals(listOf("3.0", "3.0"), listOf(z(201), z(202)))

        // Away and back: both pins come back busy, each station counted once.
        m.call("cameraToCoordinates", mapOf("coords" to coords(55.75, 37.61), "zoom" to 12.0))
        // Far away, no station pin is left on the map.
        assertTrue(m.objects("type=location").isEmpty())
        m.call("cameraToCoordinates", mapOf("coords" to coords(59.9386, 30.3141), "zoom" to 12.0))
        assertEquals(listOf("3.0", "3.0"), listOf(z(201), z(202)))
        // Back in view, both pins return at z 3, and the shed stats count two stations, not four.
        assertEquals(mapOf("total" to 2, "shed" to 0), m.events("debug_shed_stats").last())

        assertEquals(true, m.call("updateLocation", mapOf("location" to station(201, 59.94, 30.31), "type" to "remove")).result)
        // After the remove, redrawMarkers leaves only 202.
        m.call("redrawMarkers")
        assertEquals(listOf("id=202,"), m.objects("type=location").map { it.substringAfter("data={").substringBefore(" ") })
        // An update that carries only an id returns false.
        assertEquals(false, m.call("updateLocation", mapOf("location" to mapOf("id" to 202), "type" to "update")).result)
    }

    @Test
    fun countsComeWithThePinsAndShedModeHideTakesBusyStationsOutOfACrowd() {
        // 600 stations in view at zoom 12, every second one busy; one more far away.
        val crowd = (0 until 600).map { i ->
            val (lat, lng) = 59.925 + i / 30 * 0.001 to 30.30 + i % 30 * 0.001
            if (i % 2 == 0) free(1000 + i, lat, lng) else station(1000 + i, lat, lng) + ("is_runnable" to false)
        }
        // Station 9 at 61.0 is out of view, so the count is 600, not 601.
        m.call("addMarkers", mapOf("locations" to crowd + station(9, 61.0, 30.3)))
        assertEquals(mapOf("count" to 600), count())
        assertEquals(mapOf("total" to 600, "shed" to 0), m.events("debug_shed_stats").last())

        // Hide mode sheds the 300 busy stations in the stats at once; the pin count follows only
        // after redrawMarkers.
        m.call("setShedMode", mapOf("mode" to "hide"))
        assertEquals(mapOf("total" to 600, "shed" to 300), m.events("debug_shed_stats").last())
        m.call("redrawMarkers")
        assertEquals(mapOf("count" to 300), count())
        assertEquals(300, m.objects("type=location").size)

        // Turning shedding off restores the count and the stats without a redraw.
        m.call("setShedMode", mapOf("mode" to "off"))
        assertEquals(mapOf("count" to 600), count())
        assertEquals(mapOf("total" to 600, "shed" to 0), m.events("debug_shed_stats").last())
    }

    @Test
    fun setViewingLocationAppendsOrReplacesTheRaisedStations() {
        m.call("addMarkers", mapOf("locations" to listOf(station(201, 59.94, 30.31), station(202, 59.935, 30.32))))
        m.call("setViewingLocation", mapOf("id" to 201, "isAppend" to false))
        // isAppend false replaces the raised set and true adds to it, so 201 and 202 are both
        // raised to z 16.
        m.call("setViewingLocation", mapOf("id" to 202, "isAppend" to true))
        assertEquals(listOf("16.0", "16.0"), listOf(z(201), z(202)))
        // Replacing the set with 202 alone drops 201 back to z 3.
        m.call("setViewingLocation", mapOf("id" to 202, "isAppend" to false))
        assertEquals(listOf("3.0", "16.0"), listOf(z(201), z(202)))
        // an update of the raised station keeps it raised
        m.call("updateLocation", mapOf("location" to station(202, 59.935, 30.32), "type" to "update"))
        assertEquals("16.0", z(202))
    }

    @Test
    fun toggleSpinnerDrawsTheStationOrHubIconAgainWithTheSpinnerThenWithout() {
        m.call("addMarkers", mapOf("locations" to listOf(station(201, 59.94, 30.31)), "hubs" to listOf(hub7)))
        fun hubIcon() = m.view.hub.addresses.entriesById[7]!!.placemark.icon
        val (pin, hubPin) = icon(201) to hubIcon()
        // Enabling the spinner gives each pin a new icon object.
        m.call("toggleSpinner", mapOf("id" to 201, "type" to "location", "isEnabled" to true))
        m.call("toggleSpinner", mapOf("id" to 7, "type" to "hub", "isEnabled" to true))
        assertNotSame(pin, icon(201))
        assertNotSame(hubPin, hubIcon())
        m.call("toggleSpinner", mapOf("id" to 201, "type" to "location", "isEnabled" to false))
        m.call("toggleSpinner", mapOf("id" to 7, "type" to "hub", "isEnabled" to false))
        // Disabling the spinner brings back the very same icon objects, not equal copies.
        assertSame(pin, icon(201))
        assertSame(hubPin, hubIcon())

        // A hub of the same kind without occupied connectors has an icon of its own (no orange mark).
        m.call("addMarkers", mapOf("hubs" to listOf(mapOf("id" to 8, "coordinates" to listOf(59.935, 30.30),
            "addresses" to listOf(station(303, 59.935, 30.30) + ("stats" to listOf(2, 0, 0)))))))
        assertNotSame(hubIcon(), m.view.hub.addresses.entriesById[8]!!.placemark.icon)
    }

    @Test
    fun addMarkersOfAKnownHubDrawsItsNewDataAndItsSpinnerAtOnce() {
        fun hub(socket: String, runnable: Boolean) = mapOf("id" to 7, "coordinates" to listOf(59.93, 30.33), "addresses" to
            listOf(station(301, 59.93, 30.33) + mapOf("socket_type" to socket, "available_id" to 0, "is_runnable" to runnable)))
        // A non-runnable AC hub sits at z 10; the same hub sent again as runnable DC is redrawn at
        // once at z 15.
        m.call("addMarkers", mapOf("hubs" to listOf(hub("AC", false))))
        assertEquals("10.0", z(7))
        m.call("addMarkers", mapOf("hubs" to listOf(hub("DC", true))))
        assertEquals("15.0", z(7))
        val pin = m.view.hub.addresses.entriesById[7]!!.placemark.icon
        // The spinner also applies at once to the redrawn hub.
        m.call("toggleSpinner", mapOf("id" to 7, "type" to "hub", "isEnabled" to true))
        assertNotSame(pin, m.view.hub.addresses.entriesById[7]!!.placemark.icon)
    }

    @Test
    fun detailedLayersPutCardsBesideThePinsAndTheUserPositionRedrawsThem() {
        m.call("addMarkers", mapOf("locations" to listOf(free(201, 59.94, 30.31))))
        fun width() = m.objects("id=201,").single().substringAfter("icon=bitmap ").substringBefore("x").toInt()
        val pin = width()
        // Detailed mode adds a card beside the pin, widening the bitmap by more than 40 px.
        m.call("setLayersVisibility", mapOf("mode" to "detailed"))
        assertTrue(width() > pin + 40)
        val card = icon(201)
        m.call("set_user_position", mapOf("lat" to 59.93, "lng" to 30.30))
        assertNotSame(card, icon(201)) // the distance is drawn into the card
        // Default mode returns the pin to its own width.
        m.call("setLayersVisibility", mapOf("mode" to "default"))
        assertEquals(pin, width())
    }

    @Test
    fun setRouteStopsRaisesTheStopStationsUntilCleared() {
        m.call("addMarkers", mapOf("locations" to listOf(station(201, 59.94, 30.31), station(202, 59.935, 30.32), station(203, 59.93, 30.30))))
        // Stops are raised to z 17 whatever their order in the list; 202 is not a stop and stays
        // at z 3.
        m.call("setRouteStops", mapOf("ids" to listOf(203, 201)))
        assertEquals(listOf("17.0", "3.0", "17.0"), listOf(z(201), z(202), z(203)))
        // An empty list lowers every stop back to z 3.
        m.call("setRouteStops", mapOf("ids" to emptyList<Int>()))
        assertEquals(listOf("3.0", "3.0", "3.0"), listOf(z(201), z(202), z(203)))
    }

    @Test
    fun updateFilterOptionsWithoutLocationsTakesStationAndHubPinsOffUntilItIsBack() {
        m.call("addMarkers", mapOf("locations" to listOf(station(201, 59.94, 30.31)), "hubs" to listOf(hub7)))
        // Without LOCATIONS in the layers, both station and hub pins go and the count drops to 0.
        m.call("updateFilterOptions", mapOf("options" to mapOf("layers" to listOf("SERVICES"))))
        assertTrue(m.objects("type=").isEmpty())
        assertEquals(mapOf("count" to 0), count())
        m.call("updateFilterOptions", mapOf("options" to mapOf("layers" to listOf("LOCATIONS"))))
        // With LOCATIONS back, hub 7 and station 201 return and are counted again.
        assertEquals(listOf("id=7,", "id=201,"), m.objects("type=").map { it.substringAfter("data={").substringBefore(" ") })
        assertEquals(mapOf("count" to 2), count())
    }
}
