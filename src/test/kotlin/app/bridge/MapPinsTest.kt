/*
 * Checks hotels, promo cars, premium pins and the user-location icon through MapFixture. It reads
 * both map object descriptions and the fixture view's internal registries and icons. Some of this
 * work runs on wall-clock time, such as car animations and background image loads, so tests poll
 * with await, which sleeps and runs the host until a condition holds or 3 s pass. One test starts
 * a local HTTP server that holds its reply on a latch, so the test controls when a car image load
 * finishes.
 */
package app.bridge

import app.map3.IconCache
import com.sun.net.httpserver.HttpServer
import com.yandex.mapkit.geometry.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** Hotels, promo cars, premium pins and the user-location icon, as the map channel sets them. */
@RunWith(RobolectricTestRunner::class)
class MapPinsTest {
    /**
     * Builds a bookable hotel whose id also sets its name, address and hotel_id; min_price is what
     * its label and tap data carry.
     */
    private fun hotel(id: Int, lat: Double, lng: Double, price: Int) = mapOf("id" to id, "latitude" to lat, "longitude" to lng,
        "name" to "Hotel $id", "address" to "Nevsky $id", "country_code" to "RU", "hotel_id" to "h$id",
        "hotel_url" to "https://example.org/h$id", "images" to listOf<String>(), "is_bookable" to true, "min_price" to price)

    /**
     * Builds a car at the given point; the course defaults to 90 and is what a direction check
     * reads back.
     */
    private fun car(id: Int, lat: Double, lng: Double, course: Double = 90.0) = mapOf("id" to id, "name" to "Car $id",
        "hex" to "#E31937", "image_url" to "", "coordinates" to mapOf("coords" to listOf(lat, lng), "course" to course, "speed" to 3600.0))

    /** Lets wall-clock work (animations, background loads) finish: loops until [done] or 3 s. */
    private fun MapFixture.await(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 3000
        while (!done() && System.currentTimeMillis() < until) { Thread.sleep(16); host.run(16) }
    }

    @Test
    fun setHotelsLabelsThemAtOnceClustersThemWhenZoomedOutAndATapSendsTheHotel() {
        val m = MapFixture(spbParams + ("layers" to listOf("HOTELS")) +
            ("initial_coordinates" to mapOf("coords" to coords(59.9386, 30.3141), "zoom" to 15.0)))
        assertEquals(true, m.call("setHotels", mapOf("hotels" to listOf(hotel(1, 59.9386, 30.3141, 5200), hotel(2, 59.9392, 30.3160, 950)))).result)
        // A short host run lets the labels be drawn.
        m.host.run(20)
        // At zoom 15 each hotel shows its own price label (size 12 x 3), before any camera move.
        val placemarks = m.view.hub.registry.entriesByKey
        assertEquals(IconCache.providers["hotel_36.0_5200_24.0_20.0"]!!, placemarks[1]!!.placemark.icon)
        assertEquals(IconCache.providers["hotel_36.0_950_24.0_20.0"]!!, placemarks[2]!!.placemark.icon)
        // The tap at hotel 1's point sends its name and min price.
        m.tap(59.9386, 30.3141)
        val (type, data) = m.clicks().single()
        assertEquals("hotel", type)
        assertEquals(listOf("Hotel 1", 5200), (data as Map<*, *>).let { listOf(it["name"], it["min_price"]) })

        // Zoomed out below 14 the two hotels form one labelled cluster.
        m.call("zoomOut"); m.call("zoomOut")
        assertTrue(m.objects("Cluster of 2: ").single().contains("icon=bitmap"))
    }

    @Test
    fun updatePromoCarGlidesACarAndACarMovedOutOfViewLeavesUntilItsPlaceIsShown() {
        val m = MapFixture()
        // a car whose coordinates are not numbers is left out
        val unplaced = car(5, 59.93, 30.31) + ("coordinates" to mapOf("coords" to listOf("x", 30.31)))
        m.call("setPromoCars", mapOf("cars" to listOf(car(3, 59.936, 30.315), car(4, 59.94, 30.32), unplaced)))
        assertEquals(listOf(3, 4), m.view.markerLayer.markers.keys.sorted())
        // An update with the same unusable coordinates comes first; car 3 must still glide to the
        // point given by the next update.
        m.call("updatePromoCars", mapOf("updates" to listOf(mapOf("id" to 3, "coordinates" to unplaced["coordinates"]))))
        assertEquals(true, m.call("updatePromoCar", mapOf("id" to 3, "coordinates" to car(3, 59.937, 30.317, 45.0)["coordinates"])).result)
        // The car glides over wall-clock time, so the test waits until both of its objects reach
        // 59.937,30.317.
        m.await { m.objects("at 59.937,30.317 ").size == 2 }
        // The object at z 5000 carries the heading: the update's course of 45 degrees, within half
        // a degree.
        val pin = m.objects("at 59.937,30.317 ").single { "z=5000.0" in it }
        assertEquals(45.0, pin.substringAfter("direction=").substringBefore(" ").toDouble(), 0.5)

        // Car 4 goes to Moscow: it leaves the map, and is drawn there once the camera shows the place.
        m.call("updatePromoCars", mapOf("updates" to listOf(mapOf("id" to 4, "coordinates" to car(4, 55.75, 37.61)["coordinates"]))))
        assertTrue(m.objects("PromoCar(id=4").isEmpty())
        m.call("cameraToCoordinates", mapOf("coords" to coords(55.75, 37.61), "zoom" to 12.0))
        // Once the camera shows the new place, both of car 4's objects appear there.
        assertEquals(2, m.objects("at 55.75,37.61 ").filter { "PromoCar(id=4" in it }.size)
        // The same for a car that setPromoCars moves out of view.
        m.call("setPromoCars", mapOf("cars" to listOf(car(3, 59.937, 30.317), car(4, 55.9, 37.61))))
        assertTrue(m.objects("PromoCar(id=4").isEmpty())

        // After clearPromoCars no car comes back, even when the camera returns to where car 3 was.
        assertEquals(true, m.call("clearPromoCars").result)
        m.call("cameraToCoordinates", mapOf("coords" to coords(59.937, 30.317), "zoom" to 12.0))
        assertTrue(m.objects("PromoCar").isEmpty())

        // A car that moves while its image still loads shows the image once it is there.
        val release = CountDownLatch(1)
        // Port 0 takes any free port; the handler blocks on the latch and then answers 404, so the
        // image load stays pending until the latch is released.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/car.png") { ex -> release.await(); ex.sendResponseHeaders(404, -1); ex.close() }
            start()
        }
        val slow = car(6, 59.937, 30.317) + ("image_url" to "http://127.0.0.1:${server.address.port}/car.png")
        m.call("setPromoCars", mapOf("cars" to listOf(slow)))
        // The car is moved while its image is still loading.
        m.call("updatePromoCar", mapOf("id" to 6, "coordinates" to car(6, 59.938, 30.318)["coordinates"]))
        m.await { m.objects("at 59.938,30.318 ").isNotEmpty() }
        // Releasing the latch lets the load finish after the move.
        release.countDown()
        val promo = m.view.markerLayer.markers.getValue(6)
        // The marker must end up with an icon, and its placemark must show that same icon object.
        m.await { promo.icon != null && promo.placemark?.icon === promo.icon }
        // The server is stopped before the assertion so that it does not outlive the test.
        server.stop(0)
        assertTrue(promo.icon != null && promo.placemark?.icon === promo.icon)
    }

    @Test
    fun setPremiumPinsShowsTheLevelOfTheZoomSwitchesItAndATapSendsThePin() {
        val m = MapFixture()
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR4nGP438/wHx9mGBkKAETUo0ESLhZFAAAAAElFTkSuQmCC"
        val street = mapOf("id" to "p2", "level" to "street", "lat" to 59.94, "lon" to 30.32, "icon" to "bolt")
        // The two levels meet at zoom 13: city covers 0 to 13 and street covers 13 to 21; the icon
        // declares a 24x24 size.
        assertEquals(true, m.call("setPremiumPins", mapOf("data" to mapOf("version" to "1",
            "levels" to listOf(mapOf("id" to "city", "min_zoom" to 0, "max_zoom" to 13), mapOf("id" to "street", "min_zoom" to 13, "max_zoom" to 21)),
            "icons" to listOf(mapOf("id" to "bolt", "data" to png, "width" to 24, "height" to 24)),
            "pins" to listOf(mapOf("id" to "p1", "level" to "city", "lat" to 59.93, "lon" to 30.31, "icon" to "bolt"), street)))).result)
        m.await { m.objects("icon=bolt").isNotEmpty() }
        // At the starting zoom only the city pin p1 is shown, drawn as a 24x24 bitmap.
        assertEquals(listOf("at 59.93,30.31 icon=bitmap 24x24"), m.objects("icon=bolt").map { it.substringAfter("Object ").substringBefore(" direction") })

        // At zoom 14 the street level takes over, and only p2 remains.
        m.call("cameraToCoordinates", mapOf("coords" to coords(59.9386, 30.3141), "zoom" to 14.0))
        assertEquals(listOf("at 59.94,30.32"), m.objects("icon=bolt").map { it.substringAfter("Object ").substringBefore(" icon") })
        m.tap(59.94, 30.32)
        // The click carries the pin's map exactly as it was sent.
        assertEquals(listOf("premium_pin" to street), m.clicks())
    }

    @Test
    fun setUserLocationIconPutsTheAssetIconsOnTheUserAndYandexPutsDrawnOnesBack() {
        val m = MapFixture()
        // The user location is set first so that there are placemarks for the icons to go on.
        m.view.userLocation.setLocation(Point(59.9386, 30.3141))
        // Takes the placemarks listed after the "layer objects:" line of the map description and
        // returns the text of each icon, such as "bitmap 44x44".
        fun icons() = m.map.describe().let { it.drop(it.indexOf("layer objects:")) }.filter { "PlacemarkMapObject" in it }
            .map { it.substringAfter("icon=").substringBefore(" direction") }
        // The same asset is used for both the pin and the arrow.
        val car = mapOf("kind" to "asset", "value" to "assets/maps/user_car.webp")
        assertEquals(true, m.call("setUserLocationIcon", mapOf("pin" to car, "arrow" to car)).result)
        // Asset icons load in the background; await waits until no icon is described as none.
        m.await { "none" !in icons() }
        assertEquals(listOf("bitmap 44x44", "bitmap 44x44"), icons())
        // Setting the kind yandex for the pin alone brings back the drawn icons for both
        // placemarks, 26x26 and 30x30.
        m.call("setUserLocationIcon", mapOf("pin" to mapOf("kind" to "yandex")))
        assertEquals(listOf("bitmap 26x26", "bitmap 30x30"), icons())
    }
}
