/*
 * Moves the map camera so the whole route fits inside a screen rectangle. The rectangle is inset
 * by a dp padding on every side and shortened at the bottom by a fraction of the map height. It
 * reads the route points and the map view from RouteOverlay. It stops with a warning if there are
 * fewer than two points or the map window has no size yet. Otherwise it asks the map for a camera
 * position framing the route polyline inside that rectangle and animates there; any exception is
 * logged, not thrown.
 */
package app.route

import android.util.Log
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Polyline
import kotlin.math.max

/** Поместить waypoints + padding в видимое окно камеры. */
internal class CameraFitTask(
    private val overlay: RouteOverlay,
    private val padding: Int,
    private val fraction: Double,
) : () -> Unit {
    override fun invoke() {
        try {
            val points = overlay.getRoutePoints()
            val mapView = overlay.mapView
            if (points.size < 2) {
                Log.w("RouteOverlay", "moveCameraToFit: not enough points (${points.size})")
                return
            }
            // Padding is given in dp and multiplied by display density to get pixels, e.g. 16 dp
            // at density 3 is 48 px; a negative padding is clamped to zero.
            val pxPadding = max(
                0f,
                padding * overlay.context.resources.displayMetrics.density,
            )
            val w = mapView.mapWindow.width().toFloat()
            val h = mapView.mapWindow.height().toFloat()
            if (w <= 0f || h <= 0f) {
                Log.w("RouteOverlay", "moveCameraToFit: mapWindow not measured (${w}x$h)")
                return
            }

            // The fraction, clamped to 0..0.95, reserves that share of the height at the bottom:
            // h=2000, 48 px padding and fraction 0.4 give 2000−48−800 = 1152. The max keeps the
            // bottom edge at least one pixel below the top edge, e.g. h=100 with fraction 0.95
            // would give −43 and becomes 49.
            val bottomEdge = max(
                pxPadding + 1f,
                h - pxPadding - (fraction.coerceIn(0.0, 0.95).toFloat() * h),
            )
            val screenRect = ScreenRect(
                ScreenPoint(pxPadding, pxPadding),
                ScreenPoint(w - pxPadding, bottomEdge),
            )
            val geometry = Geometry.fromPolyline(Polyline(points))
            val position = mapView.mapWindow.map.cameraPosition(geometry, screenRect)
            mapView.mapWindow.map.move(
                position,
                Animation(Animation.Type.SMOOTH, 0.35f),
                null,
            )
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "moveCameraToFit failed", t)
        }
    }
}
