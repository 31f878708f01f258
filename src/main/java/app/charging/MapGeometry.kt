/*
 * Each member only forwards to a top-level function or extension in app.charging and adds no logic
 * of its own.
 */
package app.charging

import android.graphics.PointF
import app.bridge.GeoPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

/** One name for the map geometry helpers of MapObjectHelper.kt, as callers reach them. */
object MapGeometry {
    fun isPointVisible(map: Map, point: GeoPoint): Boolean = map.isPointVisible(point)
    /**
     * Qualified with the package so the call reaches the top-level function and not this member of
     * the same signature, which would recurse.
     */
    fun toScreenPoint(mapWindow: MapWindow, point: GeoPoint): PointF = app.charging.toScreenPoint(mapWindow, point)
    fun toScreenPoints(mapWindow: MapWindow, points: List<GeoPoint>): ArrayList<PointF> = app.charging.toScreenPoints(mapWindow, points)
    fun toGeoPoint(point: Point): GeoPoint = point.toGeoPoint()
    /**
     * Same conversion as toGeoPoint under a second name.
     */
    fun toCoordinates(point: Point): GeoPoint = point.toGeoPoint()
}
