/*
 * Attached to the reveal animator. The cancelled flag, set by onAnimationCancel, makes
 * onAnimationEnd skip everything, including resetting overlay.animator.
 */
package app.route

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline

/**
 * Ends a route-variant reveal: shows the whole selected line, then draws the alternatives dashed.
 * A cancelled reveal (replaced or cleared) draws nothing; cancel() also calls onAnimationEnd.
 */
internal class RouteRevealEndListener(
    private val overlay: RouteOverlay,
    private val alternatives: List<List<Point>>,
    private val reveal: ArrayList<Point>,
) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (cancelled) return
        try {
            val line = overlay.secondaryPolyline
            // The geometry update is skipped when the line is missing or no longer valid, but the
            // alternatives are still drawn.
            if (line != null && line.isValid) line.geometry = Polyline(reveal)
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "route reveal end failed", t)
        }
        // This call sits outside the try, so a failure while setting the geometry does not stop
        // the dashed lines.
        overlay.drawDashedPolylines(alternatives)
        overlay.animator = null
    }
}
