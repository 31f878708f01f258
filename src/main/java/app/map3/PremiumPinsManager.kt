/*
 * Turns pins grouped by level into tappable placemarks on the map for the active zoom level.
 * `levelForZoom` chooses a level id from the zoom, keeping the current one slightly past its band.
 * `renderLevel` clears what it added last time, then adds one placemark for each pin of
 * `currentLevel` whose icon definition and bitmap are both present. Each placemark carries the
 * pin's raw data, and the shared tap listener passes that data to `onPinTapped`. Pins whose bitmap
 * is not yet in `bitmapsById` appear only on a later `renderLevel` call.
 */
package app.map3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Renders premium pins of the current level as placemarks on the map.
 */
@Suppress("DEPRECATION")
class PremiumPinsManager(
    internal val mapView: MapView,
    internal val context: Context
) {
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val executor = Executors.newSingleThreadExecutor()

    // ===== State =====
    var levels: List<ZoomLevel> = emptyList()
    var currentLevel: String? = null
    var version: String? = null
    var pinsByLevel: Map<String, List<MapPin>> = emptyMap()
    var iconsById: Map<String, IconData> = emptyMap()
    /**
     * Keyed by icon id, as `renderLevel` looks bitmaps up by `pin.icon`. The concurrent map lets
     * other threads store entries.
     */
    internal val bitmapsById: ConcurrentHashMap<String, Bitmap> = ConcurrentHashMap()
    /**
     * Tracks only the placemarks this class added, so `clearPlacemarks` leaves other objects in
     * the collection alone.
     */
    private val placemarks = ArrayList<PlacemarkMapObject>()
    var collection: MapObjectCollection = mapView.mapWindow.map.mapObjects.addCollection()
    @Volatile var requestId = 0
    var ready = false
    var rendering = false
    /** While true, loaded bitmaps are stored but not rendered. */
    var suppressed = false
    /** Called with a tapped pin's raw data. */
    var onPinTapped: ((Any?) -> Any?)? = null

    /**
     * A single kind-0 listener is shared by every pin placemark.
     */
    private val tapListener = MapTapListener(0, this)

    fun clearPlacemarks() {
        // Nothing is removed from an invalid collection, but the list is still emptied.
        if (collection.isValid) {
            for (placemark in placemarks) if (placemark.isValid) collection.remove(placemark)
        }
        placemarks.clear()
    }

    fun levelForZoom(zoom: Double): String? {
        val current = currentLevel?.let { id -> levels.firstOrNull { it.id == id } }
        // The current level is kept while the zoom lies within its band widened by `ZOOM_EPS`. For
        // a 10..14 band it holds from 9.8 up to just below 14.2.
        if (current != null && zoom >= current.minZoom - ZOOM_EPS && zoom < current.maxZoom + ZOOM_EPS) {
            return current.id
        }
        // Otherwise the first level in list order whose band contains the zoom wins.
        levels.firstOrNull { zoom >= it.minZoom && zoom < it.maxZoom }?.let { return it.id }
        val tail = levels.lastOrNull()
        // Zooms past every band fall to the last level if they reach its `minZoom`. Otherwise the
        // result is null.
        return tail?.takeIf { zoom >= it.minZoom }?.id
    }

    fun renderLevel() {
        // Recreate the collection if it is no longer valid.
        if (!collection.isValid) {
            // The old placemarks went with the invalid collection, so only the list is reset.
            placemarks.clear()
            collection = mapView.mapWindow.map.mapObjects.addCollection()
        }
        clearPlacemarks()
        // A missing level or pin list returns after clearing, leaving no pins shown.
        val levelId = currentLevel ?: return
        val pins = pinsByLevel[levelId] ?: return
        for (pin in pins) {
            val bitmap = bitmapsById[pin.icon] ?: continue // skip pins whose image did not load yet
            // The icon definition supplies the anchor, so pins without one are skipped.
            val icon = iconsById[pin.icon] ?: continue
            val placemark = collection.addPlacemark(Point(pin.lat, pin.lon))
            placemark.setIcon(
                ImageProvider.fromBitmap(bitmap),
                IconStyle().apply {
                    anchor = PointF(icon.anchorX, icon.anchorY)
                    zIndex = Z_INDEX_PINS
                }
            )
            // `MapTapListener` reads this back as a `Map` and forwards it on tap.
            placemark.userData = pin.raw
            placemark.addTapListener(tapListener)
            placemarks.add(placemark)
        }
        Log.d(LOG_TAG, "render level=$levelId placemarks=${placemarks.size}")
    }

    companion object {
        private const val LOG_TAG = "PremiumPinsManager"

        /** Z index of pin placemarks. */
        private const val Z_INDEX_PINS = 4500f

        /** Tolerance that keeps the current level while the zoom is just outside its band. */
        private const val ZOOM_EPS = 0.2

        // ===== Pin parsing =====

        fun toDouble(value: Any?): Double? = when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
    }
}
