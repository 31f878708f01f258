/*
 * Grows secondaryPolyline frame by frame during a route reveal, showing the first share of the
 * route's points given by the animator's 0..1 value. If the line has become invalid or cannot be
 * updated, the animation is cancelled.
 */
package app.route

import android.animation.ValueAnimator
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline

/** Постепенно раскрывает линию маршрута по значению аниматора. */
internal class RouteRevealListener(
    private val overlay: RouteOverlay,
    private val animator: ValueAnimator,
    private val points: ArrayList<Point>,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // A null line skips the frame but leaves the animation running.
        val routeLine = overlay.secondaryPolyline ?: return
        if (!routeLine.isValid) {
            animator.cancel()
            return
        }
        val t = animation.animatedValue as Float
        // Never fewer than two points, since a polyline needs two; e.g. 10 points at t=0.55 show
        // the first 5.
        val visibleEndExclusive = (points.size * t)
            .toInt()
            .coerceIn(2, points.size)
        try {
            routeLine.geometry = Polyline(points.subList(0, visibleEndExclusive))
        } catch (invalidMapObject: Throwable) {
            animator.cancel()
        }
    }
}
