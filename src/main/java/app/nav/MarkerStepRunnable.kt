/*
 * Moves a placemark from start to target in 30 equal steps, re-posting itself every delayMillis.
 * The step count sits in a shared IntRef, so it carries over between runs. The marker keeps
 * displayedBearing until the move finishes, then snaps to controller.bearing and clears
 * pendingMove.
 */
package app.nav

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.PlacemarkMapObject
import kotlin.jvm.internal.Ref

class MarkerStepRunnable(
    private val controller: RouteNavigator,
    private val marker: PlacemarkMapObject,
    private val step: Ref.IntRef,
    private val target: Point,
    private val start: Point,
    private val delayMillis: Long
) : Runnable {

    override fun run() {
        if (!controller.isActive || !marker.isValid) return

        // The 30th increment already places the marker on target, so the next run only finalises
        // the move.
        if (step.element >= 30) {
            marker.geometry = target
            controller.displayedBearing = controller.bearing

            controller.updateMarkerDirection(controller.displayedBearing)
            controller.pendingMove = null
            return
        }

        step.element += 1
        val progress = step.element.toDouble() / 30
        val lat = start.latitude + (target.latitude - start.latitude) * progress
        val lon = start.longitude + (target.longitude - start.longitude) * progress
        marker.geometry = Point(lat, lon)

        controller.updateMarkerDirection(controller.displayedBearing)
        controller.handler.postDelayed(this, delayMillis)
    }
}
