/*
 * Converts map geometry into screen pixels, plain GeoPoints or a coordinate map, and tests whether
 * a point lies inside the four-corner polygon of the map's visible region.
 */
package app.charging

import android.graphics.PointF
import app.bridge.GeoPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

fun toScreenPoints(mapWindow: MapWindow, points: List<GeoPoint>): ArrayList<PointF> {
    val result = ArrayList<PointF>(points.size)
    for (point in points) {
        result.add(toScreenPoint(mapWindow, point))
    }
    return result
}

fun toScreenPoint(mapWindow: MapWindow, geoPoint: GeoPoint): PointF {
    val screenPosition = mapWindow.worldToScreen(geoPoint.toPoint())
    // A point that worldToScreen cannot project (null) becomes (0, 0), which looks the same as the
    // top-left pixel.
    if (screenPosition != null) {
        return PointF(screenPosition.x, screenPosition.y)
    } else {
        return PointF(0.0f, 0.0f)
    }
}

// Ray casting test of the point against the polygon formed by the visible region's corners.
fun Map.isPointVisible(point: GeoPoint): Boolean {
    val visibleRegion = this.getVisibleRegion()
    val points = listOf(
        visibleRegion.getTopLeft(),
        visibleRegion.getTopRight(),
        visibleRegion.getBottomRight(),
        visibleRegion.getBottomLeft()
    )

    var inside = false
    // j trails i as the previous corner, starting at the last one, so each edge (j, i) is tested
    // once, including the closing edge.
    var j = points.size - 1

    for (i in points.indices) {
        val length_y = points[i].latitude > point.latitude
        val length_y2 = points[j].latitude > point.latitude

        // The longitude check only runs when the edge straddles the point's latitude, so the
        // divisor is never zero; corners at latitudes 0 and 10 with a point at 5 use the edge's
        // midpoint longitude.
        if ((length_y != length_y2) && (point.longitude < ((point.latitude - points[i].latitude) * (points[j].longitude - points[i].longitude) / (points[j].latitude - points[i].latitude) + points[i].longitude))) {
            inside = !inside
        }
        j = i
    }

    return inside
}

fun Point.toGeoPoint(): GeoPoint {
    return GeoPoint(this.latitude, this.longitude)
}

fun Point.toCoordsMap(): kotlin.collections.Map<String, Double> {
    return mapOf(
        "latitude" to this.latitude,
        "longitude" to this.longitude
    )
}
