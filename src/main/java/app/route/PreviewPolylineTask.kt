/*
 * Replaces RouteOverlay's primaryPolyline with a grey dashed line between two points, as a preview
 * before a real route exists. It shares primaryPolyline with MapOverlayTask kind 3, so whichever
 * of the two runs last owns the line. Any error is logged rather than thrown.
 */
package app.route

import android.graphics.Color
import android.util.Log
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline

/** Серый пунктир предпросмотра между двумя точками. */
internal class PreviewPolylineTask(
    private val overlay: RouteOverlay,
    private val startLat: Double,
    private val startLng: Double,
    private val endLat: Double,
    private val endLng: Double,
) : () -> Unit {
    override fun invoke() {
        try {
            // The old line is removed first so at most one preview is on the map.
            overlay.removePolyline(overlay.primaryPolyline)
            overlay.primaryPolyline = null
            val pts = listOf(
                Point(startLat, startLng),
                Point(endLat, endLng),
            )
            // 5 px wide, 20 px dashes with 12 px gaps, at zIndex 4000 like the other route lines.
            overlay.primaryPolyline = overlay.mapObjects.addPolyline(Polyline(pts)).apply {
                strokeColor = RouteOverlay.parseColorOrDefault(
                    Color.GRAY,
                    "#94A3B8",
                )
                strokeWidth = 5f
                zIndex = 4000f
                dashLength = 20f
                gapLength = 12f
                dashOffset = 0f
            }
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "drawPreviewPolyline failed", t)
        }
    }
}
