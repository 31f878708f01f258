/*
 * At zoom 0 the world is 256 px wide, so longitude 0 maps to x = 128.
 */
package app.charging

import app.bridge.GeoPoint
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

/** Web-Mercator world pixels (256 px tiles) of a point at a zoom, as (x, y). */
object Projection {
    fun project(point: GeoPoint, zoom: Double): Pair<Double, Double> {
        val worldSize = 256.0 * 2.0.pow(zoom)
        val x = (point.longitude + 180.0) / 360.0 * worldSize
        // Clamped to the Mercator limit, where y reaches 0 or worldSize; beyond it the tangent
        // grows without bound.
        val latRad = Math.toRadians(point.latitude.coerceIn(-85.05112878, 85.05112878))
        val y = (1.0 - ln(tan(latRad) + 1.0 / kotlin.math.cos(latRad)) / PI) / 2.0 * worldSize
        return Pair(x, y)
    }
}
