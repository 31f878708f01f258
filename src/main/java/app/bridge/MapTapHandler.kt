/*
 * Turns each map tap into either a one-step zoom toward the tap or a tap event for the host. The
 * time and point of each tap are stored on the host, and the next tap is compared against them to
 * detect a double tap. A detected double tap clears that state, so a third tap starts fresh. Long
 * taps do nothing.
 */
package app.bridge

import app.charging.toGeoPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import kotlin.math.min
import kotlin.math.sqrt

class MapTapHandler(
    private val host: YandexMapView
) : InputListener {
    override fun onMapLongTap(map: Map, point: Point) {
    }

    override fun onMapTap(
        map: Map,
        tapPoint: Point
    ) {
        val currentTime = System.currentTimeMillis()
        val lastTapPoint = host.lastTapPoint
        val elapsed = currentTime - host.lastTapTime
        host.lastTapTime = currentTime
        host.lastTapPoint = tapPoint

        // A second tap within 300 ms and 60 px of the previous one counts as a double tap
        if (lastTapPoint != null && elapsed <= 300L) {
            val mapView = host.mapView
            // Distance is measured in screen pixels, so the 60 px limit does not depend on zoom.
            // If either point cannot be projected, the tap is handled as a single tap.
            val lastScreenPoint = mapView.mapWindow.worldToScreen(lastTapPoint)
            if (lastScreenPoint != null) {
                val screenPoint = mapView.mapWindow.worldToScreen(tapPoint)
                if (screenPoint != null) {
                    val dx = (lastScreenPoint.x - screenPoint.x).toDouble()
                    val dy = (lastScreenPoint.y - screenPoint.y).toDouble()
                    // For example, offsets of 36 and 48 px give a distance of exactly 60, which
                    // still counts as a double tap.
                    if (!(sqrt(dy * dy + dx * dx) > 60.0)) {
                        host.lastTapTime = 0L
                        host.lastTapPoint = null

                        val currentZoom = map.cameraPosition.zoom.toDouble()
                        val maxZoom = host.maxZoom
                        // At or above max zoom the double tap is swallowed, with no zoom and no
                        // tap event.
                        if (currentZoom >= maxZoom) {
                            return
                        }
                        // The target zoom is capped. At zoom 17.5 with a max of 18, the target is
                        // 18, not 18.5.
                        host.moveTo(
                            tapPoint.toGeoPoint(),
                            min(currentZoom + 1.0, maxZoom)
                        )
                        return
                    }
                }
            }
        }

        // The first tap of a double tap also reaches this line, so listeners get that tap before
        // the second tap zooms.
        host.mapEvents?.invoke(tapPoint.toGeoPoint())
    }
}
