/*
 * Moves a placemark along a straight line from start to end over duration milliseconds, re-posting
 * itself on the controller's handler about every 16 ms until finished. Each frame takes the
 * fraction of elapsed time, interpolates latitude and longitude, and blends the heading. It writes
 * controller.displayedBearing, passes it to updateMarkerDirection, and clears pendingMove at the
 * end. It stops without finishing once the controller is inactive or the marker is invalid.
 */
package app.nav

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.PlacemarkMapObject
import kotlin.jvm.internal.Ref

class MarkerArcRunnable(
    private val controller: RouteNavigator,
    private val marker: PlacemarkMapObject,
    private val startTime: Long,
    private val duration: Long,
    private val start: Point,
    private val end: Point,
    private val startHeadingRef: Ref.DoubleRef,
    private val startHeading: Double,
    private val endHeading: Double
) : Runnable {

    override fun run() {
        if (!controller.isActive || !marker.isValid) return

        val elapsed = System.currentTimeMillis() - startTime
        // The fraction comes from wall-clock time: 500 ms elapsed of 1000 gives 0.5. Clamping
        // turns late frames into exactly 1.0, so the final branch still runs.
        val t = (elapsed.toDouble() / duration).coerceIn(0.0, 1.0)

        val lat = start.latitude + (end.latitude - start.latitude) * t
        val lon = start.longitude + (end.longitude - start.longitude) * t
        marker.geometry = Point(lat, lon)

        // Поворот: в первые 10% пути — к исходному курсу, в последние 10% — к конечному
        var h = startHeading

        if (t <= 0.1) {
            val diff = controller.normalizeAnglePair(startHeadingRef.element, startHeading)
            // At t = 0.05 the factor is 0.5, so the heading sits halfway between the value in
            // startHeadingRef and startHeading.
            val factor = t / 0.1
            h = startHeadingRef.element + diff * factor
        } else if (t >= 0.9) {
            val endDiff = controller.normalizeAnglePair(h, endHeading)
            val factor = (t - 0.9) / (1.0 - 0.9)
            h += endDiff * factor
        }

        // Adding 360 before the modulo maps, for example, -30 to 330.
        controller.displayedBearing = (h + 360) % 360
        controller.updateMarkerDirection(controller.displayedBearing)

        if (t < 1.0) {
            controller.handler.postDelayed(this, 16) // ~60fps
        } else {
            controller.displayedBearing = (endHeading + 360) % 360
            controller.updateMarkerDirection(controller.displayedBearing)
            controller.pendingMove = null
        }
    }
}
