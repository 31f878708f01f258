/*
 * Drives the map channel through MapFixture to check layer entities, the edge overlay of sticky
 * pins and the debug balloon. Each test builds a fixture and sends channel calls with m.call or
 * m.host.call. It lets the host run so that camera-driven passes finish, then reads back map
 * object descriptions, overlay entries and click events. Sticky settings live in the shared
 * GeoSearch.lock, so tearDown must clear them after every test.
 */
package app.bridge

import app.map3.GeoSearch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Layer entities, the sticky pins the overlay pins to the map's edge, and the debug balloon. */
@RunWith(RobolectricTestRunner::class)
class MapLayersTest {
    /**
     * Builds the entity map the channel expects; the extra pairs are added after the four base
     * keys, so they can also replace one of them.
     */
    private fun entity(id: Int, layer: Int, lat: Double, lng: Double, vararg extra: Pair<String, Any>) =
        mapOf("id" to id, "layer_id" to layer, "latitude" to lat, "longitude" to lng) + extra
    /**
     * Reads the id out of each LayerEntity description, such as 31 from "LayerEntity(id=31, ...",
     * and sorts the ids so the assertions do not depend on drawing order.
     */
    private fun ids(m: MapFixture) = m.objects("LayerEntity(").map { it.substringAfter("LayerEntity(id=").substringBefore(",").toInt() }.sorted()
    /**
     * Moves the camera to the given latitude at a fixed longitude, then runs the host for 500 ms
     * so the passes that place edge markers have run before the test reads the overlay.
     */
    private fun moveTo(m: MapFixture, lat: Double, zoom: Double = 12.0) =
        m.call("cameraToCoordinates", mapOf("coords" to coords(lat, 30.3141), "zoom" to zoom)).also { m.host.run(500) }

    /**
     * GeoSearch.lock is shared across tests; if its sticky locations and card data were not
     * cleared, sticky settings from one test would carry into the next.
     */
    @After
    fun tearDown() { GeoSearch.lock.stickyLocations.clear(); GeoSearch.lock.cardData = null }

    @Test
    fun setLayerEntitiesShowsTheChosenLayersAtTheirZoomsAndReplacesThem() {
        // Only layer 3 is chosen in the settings.
        val m = MapFixture(spbParams + ("settings_layer_ids" to listOf(3)))
        m.call("setLayerEntities", mapOf("layerEntities" to listOf(
            entity(31, 3, 59.94, 30.31), entity(32, 3, 59.937, 30.32, "zoom_enabled" to mapOf("android" to 14)),
            entity(33, 4, 59.936, 30.316), entity(34, 9, 59.9415, 30.312, "is_premium" to true))))
        // 31 is in layer 3 and is shown; 32 is in layer 3 but waits for zoom 14; 33 is in layer 4,
        // which is not chosen; 34 is in layer 9 yet shows because it is premium.
        assertEquals(listOf(31, 34), ids(m))
        // After two zoomIns, 32, which waits for zoom 14, joins 31 and 34.
        m.call("zoomIn"); m.call("zoomIn")
        assertEquals(listOf(31, 32, 34), ids(m))

        // A new list replaces the old one rather than adding to it.
        m.call("setLayerEntities", mapOf("layerEntities" to listOf(entity(36, 3, 59.938, 30.315))))
        assertEquals(listOf(36), ids(m))
        // A value that is not a list clears every entity.
        m.call("setLayerEntities", mapOf("layerEntities" to "none"))
        assertTrue(m.objects("LayerEntity(").isEmpty())
    }

    @Test
    fun aTapOnASuggestionOrALayerEntitySendsMarkerClick() {
        val m = MapFixture(spbParams + ("settings_layer_ids" to listOf(3)))
        m.call("setSuggestions", mapOf("suggestions" to listOf(mapOf("id" to 9, "coords" to listOf(59.935, 30.32)))))
        m.call("setLayerEntities", mapOf("layerEntities" to listOf(entity(31, 3, 59.94, 30.30, "title" to "Cafe"))))
        m.tap(59.935, 30.32)
        m.tap(59.94, 30.30)
        // Clicks come in tap order: the suggestion first, then the layer entity, which carries its
        // id, layer_id and title.
        assertEquals("suggestion" to mapOf("id" to 9, "type" to "suggestion"), m.clicks()[0])
        val (type, data) = m.clicks()[1]
        assertEquals("layer_entity", type)
        assertEquals(listOf(31, 3, "Cafe"), listOf("id", "layer_id", "title").map { (data as Map<*, *>)[it] })
    }

    @Test
    fun aStickyServiceOutOfViewShowsAtTheEdgeUntilReplaced() {
        val m = MapFixture(spbParams + ("layers" to listOf("LOCATIONS")))
        m.host.run(100) // the overlay is attached once the view is in its layout
        // Both service icons are sticky, with range 50 at zoom 5.
        val sticky = mapOf("sticky" to true, "range" to 50, "zoom" to 5)
        m.host.call(MAP, "setCompanyIcons", mapOf("data" to mapOf("company_icons" to emptyMap<String, Any>(),
            "address_icons" to emptyMap<String, Any>(), "service_icons" to mapOf("51" to sticky, "52" to sticky))))
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 51, "coords" to listOf(59.945, 30.30)))))
        // While in view, the service is an ordinary pin.
        assertEquals(1, m.objects("data={id=51, type=service}").size)
        moveTo(m, 59.80)
        // From 59.80,30.3141 the service at 59.945,30.30 is off screen, so it shows at the edge
        // with its distance: about 0.145 degrees of latitude, roughly 16.1 km.
        assertEquals(listOf("51 16.1 км"), m.overlay())
        // A tap on the edge marker sends service_sticky, not service.
        m.tapOverlay(51)
        assertEquals(listOf("service_sticky" to mapOf("id" to 51, "type" to "service_sticky")), m.clicks())

        // Given again at another place, the service loses its old edge marker until a pass places it.
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 51, "coords" to listOf(59.83, 30.40)))))
        assertEquals(emptyList<String>(), m.overlay())
        // Service 52 replaces 51; with the camera still far south, nothing is placed until the
        // next pass.
        m.call("setServices", mapOf("services" to listOf(mapOf("id" to 52, "coords" to listOf(59.95, 30.31)))))
        assertEquals(emptyList<String>(), m.overlay())
        moveTo(m, 59.9386)
        // Back at the centre, only 52 is on the map.
        assertEquals(listOf("data={id=52, type=service}"), m.objects("type=service").map { it.substringAfter("visible ") })
        // A null list takes away the services and their edge markers.
        m.call("setServices", mapOf("services" to null))
        assertTrue(m.objects("type=service").isEmpty())
        assertEquals(emptyList<String>(), m.overlay())
    }

    @Test
    fun pinnedLocationsAndHubsOutOfViewShowOneEdgeMarkerEachWithTheirDistance() {
        val m = MapFixture()
        m.host.run(100)
        m.host.call(MAP, "setCompanyIcons", mapOf("data" to mapOf(
            "sticky_locations" to mapOf("favourites" to mapOf("range" to 50, "location_ids" to listOf(501, 502), "zoom" to 5)))))
        val hub = mapOf("id" to 50, "coordinates" to listOf(59.93, 30.36), "addresses" to listOf(station(502, 59.93, 30.36)))
        m.call("addMarkers", mapOf("locations" to listOf(station(501, 59.945, 30.27)), "hubs" to listOf(hub)))
        m.call("zoomIn"); m.call("zoomOut") // passes over the pins on screen
        // Pins that are on screen are listed in the overlay as hidden instead of being drawn at
        // the edge.
        assertEquals(listOf("501 hidden", "502 hidden"), m.overlay().sorted())

        moveTo(m, 59.80)
        // From 59.80,30.3141, 501 at 59.945,30.27 is about 16.1 km north and 2.5 km west, 16.3 km
        // in all; 502 at 59.93,30.36 is about 14.5 km north and 2.6 km east, 14.7 km.
        assertEquals(listOf("501 16.3 км", "502 14.7 км"), m.overlay().sorted())
        val width = m.host.mapView(1).width
        // Every edge marker must lie fully inside the map view's width.
        assertTrue(m.host.overlayMarkers(1).all { (v, at) -> at.x >= 0 && at.x + v.width <= width })
        m.tapOverlay(501)
        m.tapOverlay(502)
        // Station 502 belongs to hub 50, so its edge marker sends hub_sticky with the hub's id
        // rather than the station's.
        assertEquals(listOf("location_sticky" to mapOf("id" to 501, "type" to "location_sticky"),
            "hub_sticky" to mapOf("id" to 50, "type" to "hub_sticky")), m.clicks())

        // With the stations layer off the edge markers leave with the pins; back on, the passes bring them again.
        m.call("updateFilterOptions", mapOf("options" to mapOf("layers" to listOf("SERVICES"))))
        assertEquals(emptyList<String>(), m.overlay())
        m.call("updateFilterOptions", mapOf("options" to mapOf("layers" to listOf("LOCATIONS"))))
        moveTo(m, 59.9386)
        // Moving into view and out again runs the passes that rebuild the edge markers.
        moveTo(m, 59.80)
        assertEquals(listOf("501 16.3 км", "502 14.7 км"), m.overlay().sorted())

        // Out of their range the pins leave the map and the overlay.
        moveTo(m, 58.80)
        assertEquals(emptyList<String>(), m.overlay())
        assertTrue(m.objects("PlacemarkMapObject").isEmpty())
    }

    @Test
    fun addTestBalloonPutsOneBalloonAndNullTakesItAway() {
        val m = MapFixture()
        m.call("addTestBalloon", mapOf("coords" to coords(59.94, 30.34)))
        // The second balloon replaces the first; only the one at 59.95,30.35 remains, drawn as a
        // 60x60 bitmap.
        m.call("addTestBalloon", mapOf("coords" to coords(59.95, 30.35)))
        assertEquals(listOf("PlacemarkMapObject at 59.95,30.35 icon=bitmap 60x60 direction=0.0 z=0.0 visible data=null"), m.objects("PlacemarkMapObject"))
        // Null coordinates remove the balloon.
        m.call("addTestBalloon", mapOf("coords" to null))
        assertTrue(m.objects("PlacemarkMapObject").isEmpty())
    }
}
