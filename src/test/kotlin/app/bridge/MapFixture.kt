/*
 * Opens map view 1 as Dart would and turns what the test host records into strings and booleans
 * for assertions. Events are listened for before the view is created, and every channel call gets
 * viewId 1 added.
 */
package app.bridge

import android.widget.TextView
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.Point
import to.chargers.AppHost

/**
 * The view type and method channel name; the event channel name adds "/events" and the view id.
 */
const val MAP = "flutter_map_plugin"

/** Creation params as Dart sends them for a map over St Petersburg. */
val spbParams = mapOf(
    "initial_coordinates" to mapOf("coords" to mapOf("latitude" to 59.9386, "longitude" to 30.3141), "zoom" to 12.0),
    "map_style_json" to """[{"tags":{"all":["water"]},"stylers":{"color":"#1a73e8"}}]""",
    "theme" to "dark",
    "layers" to listOf("LOCATIONS", "SERVICES"),
    "connector_filter" to listOf(mapOf("id" to 2, "name" to "CCS", "dc" to true)),
    "user_location_icon" to mapOf("pin" to mapOf("kind" to "yandex")),
)

/**
 * Coordinates in the map form that channel methods read under "coords".
 */
fun coords(lat: Double, lng: Double) = mapOf("latitude" to lat, "longitude" to lng)

/**
 * Here coords is a [lat, lng] list, unlike the map that coords() builds; company is null unless
 * given.
 */
fun station(id: Int, lat: Double, lng: Double, company: String? = null) = mapOf(
    "id" to id, "coords" to listOf(lat, lng), "available_id" to 1, "max_power" to 150, "accessibility_id" to 1,
    "socket_type" to "CCS", "is_deleted" to false, "stats" to listOf(2, 1, 0), "color" to "#2E7D32",
    "paid" to true, "is_runnable" to true, "company" to company)

/** Map view 1 opened as Dart opens it: listen to its events, create it, let the looper run. */
class MapFixture(params: Map<String, Any?> = spbParams) {
    val host = AppHost()
    // Subscribed before the view exists, so events sent while it is created are recorded too.
    val events: List<Any?> = host.dart.listen("$MAP/events1", null)
    val view = host.engine.platformViewsController.createPlatformView(1, MAP, params) as YandexMapView
    init { host.run(0) }
    val map get() = host.mapView(1).map
    val camera get() = map.cameraPosition

    // A viewId already in args is overwritten with 1, since the right-hand pair wins in Map.plus.
    fun call(method: String, args: Map<String, Any?> = emptyMap()) = host.call(MAP, method, args + ("viewId" to 1))
    // The data of the events with that name, in arrival order.
    fun events(name: String) = events.map { it as Map<*, *> }.filter { it["event"] == name }.map { it["data"] }
    fun clicks() = events.map { it as Map<*, *> }.filter { it["event"] == "marker_click" }.map { it["type"] to it["data"] }

    /** The describe() lines of the map objects, below the root collection's own line. */
    fun objects(): List<String> = map.describe().let { it.subList(it.indexOf("map objects:") + 2, it.indexOf("layer objects:")) }
        .map { it.trim() }
    // A plain substring match, so "id=101" also matches "id=1010".
    fun objects(part: String) = objects().filter { part in it }
    fun screen(lat: Double, lng: Double): ScreenPoint = host.mapView(1).mapWindow.worldToScreen(Point(lat, lng))
    /** Whether every point shows on screen within the top [share] of its height. */
    fun shownAbove(share: Double, vararg points: Pair<Double, Double>) = host.mapView(1).mapWindow.let { w ->
        points.map { screen(it.first, it.second) }.all { it.x > 0 && it.x < w.width() && it.y > 0 && it.y < w.height() * share }
    }
    /** The user taps the map where the point lies. */
    fun tap(lat: Double, lng: Double) = map.tap(screen(lat, lng)).also { host.run(0) }
    /** The sticky overlay's markers over the map: "id distance", or "id hidden" for one not shown. */
    fun overlay() = host.overlayMarkers(1).map { (v, _) -> "${v.tag} " + if (v.isShown) (v.getChildAt(0) as TextView).text else "hidden" }
    /** The user taps the middle of the overlay marker [id]. */
    fun tapOverlay(id: Int) = host.overlayMarkers(1).single { it.first.tag == id }
        .let { (v, at) -> host.tap(1, ScreenPoint(at.x + v.width / 2f, at.y + v.height / 2f)) }
}
