/*
 * Holds the parsed latitude and longitude next to the raw coords list. getPoint builds a new
 * GeoPoint from the doubles, not from coords.
 */
package app.map.model

import app.bridge.GeoPoint
import mapdata.HasPosition
import mapdata.Identifiable

/** A suggestion pin: id and coords [latitude, longitude] as set by setSuggestions. */
data class SuggestionMarkerData(
    override val id: Int,
    val coords: List<*>,
    val latitude: Double,
    val longitude: Double
) : HasPosition, Identifiable {
    override fun getPoint(): GeoPoint = GeoPoint(latitude, longitude)
}
