/*
 * Redraws one of two RouteOverlay polylines: the deviation line (mode 0) or the solid route line
 * (mode 1). The public constructors take the same argument types in a different order, and that
 * order selects the mode. Both modes remove the old line before adding a new one, but they treat
 * short input differently. Mode 0 always clears and draws only with two or more points. Mode 1
 * returns before touching anything, leaving the current route line in place. Mode 1 also stores
 * the points and colour that RouteConsumer later uses to trim the line.
 */
package app.route

import android.graphics.Color
import android.util.Log
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline

/** Заменяет линию отклонения или сплошную линию маршрута. */
internal class PolylineDrawTask private constructor(
    private val mode: Int,
    private val points: ArrayList<Pair<Double, Double>>,
    private val overlay: RouteOverlay,
    private val color: String,
) : () -> Unit {

    /** Заменяет линию отклонения. */
    constructor(overlay: RouteOverlay, points: ArrayList<Pair<Double, Double>>, color: String) : this(
        mode = 0,
        points = points,
        overlay = overlay,
        color = color,
    )

    /** Строит сплошную полилинию маршрута (replaces secondaryPolyline). */
    constructor(points: ArrayList<Pair<Double, Double>>, overlay: RouteOverlay, color: String) : this(
        mode = 1,
        points = points,
        overlay = overlay,
        color = color,
    )

    /**
     * Errors in either mode are caught and logged, so a failed redraw leaves the map as far as it
     * got.
     */
    override fun invoke() {
        when (mode) {
            0 -> try {
                // Removal happens before the size check, so passing fewer than two points simply
                // erases the deviation line.
                overlay.removePolyline(overlay.deviationPolyline)
                overlay.deviationPolyline = null
                if (points.size >= 2) {
                    val ordered = ArrayList<Point>(points.size)
                    for (item in points) {
                        ordered.add(Point(item.first, item.second))
                    }
                    // The passed colour string is parsed with an orange rgb(255, 138, 0) as the
                    // fallback argument.
                    val dashedColor = RouteOverlay.parseColorOrDefault(Color.rgb(255, 138, 0), color)
                    overlay.deviationPolyline = overlay.mapObjects.addPolyline(Polyline(ordered)).apply {
                        strokeColor = dashedColor
                        strokeWidth = 6f
                        zIndex = 4000f
                        dashLength = 0f
                        gapLength = 0f
                    }
                }
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "drawDeviation failed", t)
            }

            else -> try {
                // Checked before any removal, so too few points keep the current route line and
                // its animation untouched.
                if (points.size < 2) {
                    Log.w("RouteOverlay", "drawRoutePolyline: need >= 2 points, got ${points.size}")
                    return
                }
                // A running variant reveal would keep drawing its old points over the new line.
                overlay.animator?.cancel()
                overlay.animator = null
                overlay.removePolyline(overlay.secondaryPolyline)
                overlay.secondaryPolyline = null
                val pts = ArrayList<Point>(points.size)
                for (i in points) {
                    pts.add(Point(i.first, i.second))
                }
                // The fallback is itself parsed from "#2563EB" with Color.BLUE behind it, giving
                // two levels of default for the caller's colour.
                val lineColor = RouteOverlay.parseColorOrDefault(
                    RouteOverlay.parseColorOrDefault(
                        Color.BLUE,
                        "#2563EB",
                    ),
                    color,
                )
                // overlayTag and routeColor are set before the line is added; RouteConsumer reads
                // both to trim or recreate this line.
                overlay.overlayTag = pts
                overlay.routeColor = lineColor
                overlay.secondaryPolyline = overlay.mapObjects.addPolyline(Polyline(pts)).apply {
                    strokeColor = lineColor
                    strokeWidth = 6f
                    zIndex = 4000f
                    dashLength = 0f
                    gapLength = 0f
                }
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "drawRoutePolyline failed", t)
            }
        }
    }
}
