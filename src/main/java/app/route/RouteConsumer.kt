/*
 * Trims the drawn route so it starts at the spot nearest to a current position (lat, lng). The
 * task reads the full route from overlayTag and looks only at segments within two of the index
 * hint. It projects the position onto each of them in a flat local plane and keeps the closest. It
 * then rewrites secondaryPolyline as the projected point followed by the remaining vertices.
 * overlayTag itself is never changed, so each call trims from the full route and index must count
 * segments of that full list.
 */
package app.route

import android.util.Log
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/** Обрезает пройденную часть маршрута до ближайшей к (lat, lng) точки. */
internal class RouteConsumer(
    private val overlay: RouteOverlay,
    private val index: Int,
    private val lat: Double,
    private val lng: Double,
) : () -> Unit {

    override fun invoke() {
        try {
            @Suppress("UNCHECKED_CAST")
            val pts = overlay.overlayTag as List<Point>
            // A missing or non-list overlayTag fails this cast and is caught below; fewer than two
            // points leave the line as is.
            if (pts.size < 2) return

            // The window is index−2..index+2 clamped to valid segment starts 0..size−2; e.g. size
            // 10, index 100 gives 98..8, an empty loop, so bestSeg falls back to 8 with t=0.
            val windowStart = index - 2
            val startIdx = if (windowStart < 0) 0 else windowStart
            val windowEnd = index + 2
            var endIdx = pts.size - 2
            if (windowEnd < endIdx) endIdx = windowEnd

            val lastSegment = pts.size - 2
            val safeIndex = index.coerceIn(0, lastSegment)

            // The fallback segment is the clamped index, used when the window is empty.
            var bestSeg = safeIndex
            var bestP = 0.0
            var bestDist = Double.MAX_VALUE

            // Ищем ближайший отрезок рядом с index в локальной плоской проекции.
            for (i in startIdx..endIdx) {
                val p1 = pts[i]
                val p2 = pts[i + 1]

                // Longitude is scaled by the cosine of the segment start's latitude, so one unit
                // east and one unit north cover roughly the same ground distance near that
                // segment.
                val c1 = p1.latitude * PI / 180.0
                val cosP1 = cos(c1)
                val x1 = p1.longitude * cosP1
                val y1 = p1.latitude
                val x2 = p2.longitude * cosP1
                val y2 = p2.latitude

                val px = lng * cosP1
                val py = lat

                val dx = x2 - x1
                val dy = y2 - y1
                val lenSq = dx * dx + dy * dy

                // t is the clamped position of the projection along the segment; e.g. segment
                // (0,0)→(10,0) and point (3,4) give dot 30, lenSq 100, t 0.3, closest (3,0),
                // distance 4. A zero-length segment keeps t=0.
                var t = 0.0
                if (lenSq > 0) {
                    val dot = (px - x1) * dx + (py - y1) * dy
                    val rawT = dot / lenSq
                    t = rawT.coerceIn(0.0, 1.0)
                }

                val closestX = x1 + t * dx
                val closestY = y1 + t * dy
                val distX = px - closestX
                val distY = py - closestY

                val dist = sqrt(distX * distX + distY * distY)

                // A strict comparison means that on a tie the earlier segment wins.
                if (dist < bestDist) {
                    bestDist = dist
                    bestSeg = i
                    bestP = t
                }
            }

            val p1 = pts[bestSeg]
            val p2 = pts[bestSeg + 1]

            // Interpolation uses the original degrees, not the scaled plane, to place the new
            // start point on the chosen segment.
            val pointLat = p1.latitude + (p2.latitude - p1.latitude) * bestP
            val pointLon = p1.longitude + (p2.longitude - p1.longitude) * bestP

            // The new line is the projected point followed by every vertex after bestSeg.
            val shifted = ArrayList<Point>(pts.size - bestSeg + 1)
            shifted.add(Point(pointLat, pointLon))
            for (k in bestSeg + 1 until pts.size) {
                shifted.add(pts[k])
            }

            if (shifted.size < 2) {
                overlay.removePolyline(overlay.secondaryPolyline)
                overlay.secondaryPolyline = null
                return
            }

            // An existing, still valid line only gets new geometry, keeping its style and zIndex.
            val poly = overlay.secondaryPolyline
            if (poly != null && poly.isValid) {
                poly.geometry = Polyline(shifted)
                return
            }

            // Otherwise the line is recreated with the stored routeColor and the same 6 px solid
            // style as the route line.
            val recreated = overlay.mapObjects.addPolyline(Polyline(shifted)).apply {
                strokeColor = overlay.routeColor
                strokeWidth = 6f
                zIndex = 4000f
                dashLength = 0f
                gapLength = 0f
            }
            overlay.secondaryPolyline = recreated
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "consumeRouteTo failed", t)
        }
    }
}
