/*
 * Computes the distance in kilometres between two GeoPoints, treating Earth as a sphere.
 */
package app.charging

import app.bridge.GeoPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Great-circle (haversine) distance on a sphere of radius 6371 km. */
object GeoDistance {
    private const val EARTH_RADIUS_KM = 6371.0

    fun kilometers(from: GeoPoint, to: GeoPoint): Double {
        val dLat = Math.toRadians(to.latitude - from.latitude)
        val dLon = Math.toRadians(to.longitude - from.longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) * sin(dLon / 2) * sin(dLon / 2)
        // The atan2 form of 2·asin(√a). Two points one degree of latitude apart come out at about
        // 111.2 km.
        return EARTH_RADIUS_KM * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
