/*
 * Moves a placemark from `start` to `target` in 30 equal steps, re-posting itself with
 * `delayMillis` between steps. The counter lives in a shared `IntRef`, so the one instance
 * advances across posts. The heading stays at `state.course` throughout.
 */
package app.map3

import app.map.model.PromoCar
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.PlacemarkMapObject
import kotlin.jvm.internal.Ref

internal class LinearMarkerMove(
    private val step: Ref.IntRef,
    private val marker: PlacemarkMapObject,
    private val target: Point,
    private val controller: MarkerLayer,
    private val state: PromoCar,
    private val start: Point,
    private val delayMillis: Long
) : Runnable {
    override fun run() {
        // After the 30th step, a further run snaps to the exact target. It commits the position to
        // `state`, records the course and drops the pending entry.
        if (step.element >= 30) {
            marker.geometry = target
            MarkerLayer.updateGeometry(state, target)
            state.updatePosition(target.latitude, target.longitude, state.course, null)
            val promoId = state.promoId
            controller.lastHeadings[promoId] = state.course
            controller.updateDirection(state, state.course)
            controller.pendingMoves.remove(promoId)
        } else {
            step.element = step.element + 1
            // The increment comes before the division, so the first tick is at 1/30 and the 30th
            // at exactly 1.0. Step 15 gives 0.5.
            val progress = step.element.toDouble() / 30
            val interpolated = Point(
                start.latitude + (target.latitude - start.latitude) * progress,
                start.longitude + (target.longitude - start.longitude) * progress
            )
            marker.geometry = interpolated
            MarkerLayer.updateGeometry(state, interpolated)
            controller.updateDirection(state, state.course)
            controller.handler.postDelayed(this, delayMillis)
        }
    }
}
