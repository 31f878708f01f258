/*
 * Moves a map placemark from one point to another over a fixed duration, advancing by elapsed time
 * and re-posting itself on the controller's handler every 16 ms until the time is up. Each tick
 * interpolates the position, pushes it to the marker and to `MarkerLayer.updateGeometry`, then
 * blends the heading held in a shared `DoubleRef`. The result is written to
 * `controller.lastHeadings` and `updateDirection`. Both that map and `pendingMoves` are keyed by
 * `promoId`.
 */
package app.map3

import app.map.model.PromoCar
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.PlacemarkMapObject
import kotlin.jvm.internal.Ref

internal class EasedMarkerMove(
    private val marker: PlacemarkMapObject,
    private val startTime: Long,
    private val durationMillis: Long,
    private val from: Point,
    private val to: Point,
    private val controller: MarkerLayer,
    private val state: PromoCar,
    private val heading: Ref.DoubleRef,
    private val fromAngle: Double,
    private val toAngle: Double
) : Runnable {
    override fun run() {
        // A marker no longer valid ends the loop with no reschedule and no cleanup.
        if (!marker.isValid) {
            return
        }

        // Elapsed fraction, clamped so that late ticks land on 1.0 and stop. For example, start
        // 1000, now 1500 and duration 1000 give 0.5.
        val factor = ((System.currentTimeMillis() - startTime).toDouble() / durationMillis.toDouble()).coerceIn(0.0, 1.0)
        val animated = Point(
            from.latitude + (to.latitude - from.latitude) * factor,
            from.longitude + (to.longitude - from.longitude) * factor
        )
        marker.geometry = animated
        MarkerLayer.updateGeometry(state, animated)

        val rotationBlendStart = 0.1
        val rotationBlendEnd = 0.9

        // The heading turns only at the start and the end of the move
        val animatedAngle = when {
            factor <= rotationBlendStart -> {
                val phase = factor / rotationBlendStart
                // Uses the heading left by the previous tick. At factor 0.05, phase is 0.5, which
                // moves halfway from there toward `fromAngle`.
                heading.element + MarkerLayer.normalizeAngleDelta(heading.element, fromAngle) * phase
            }
            factor >= rotationBlendEnd -> {
                val phase = (factor - rotationBlendEnd) / (1.0 - rotationBlendEnd)
                // At factor 0.95, phase is 0.5, which gives `fromAngle` plus half the normalized
                // delta to `toAngle`.
                fromAngle + MarkerLayer.normalizeAngleDelta(fromAngle, toAngle) * phase
            }
            else -> {
                fromAngle
            }
        }

        // Adding 360 first maps angles down to -360 into [0, 360), so -30 becomes 330.
        heading.element = (animatedAngle + 360.0) % 360.0
        val promoId = state.promoId
        controller.lastHeadings[promoId] = heading.element
        controller.updateDirection(state, heading.element)
        if (factor < 1.0) {
            controller.handler.postDelayed(this, 16L)
            return
        }

        controller.pendingMoves.remove(promoId)
        // The stored heading is overwritten with the exact `toAngle` rather than the blended
        // value.
        controller.lastHeadings[promoId] = toAngle
    }
}
