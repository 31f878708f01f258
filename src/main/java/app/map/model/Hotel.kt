/*
 * Holds one hotel's fields. The map position comes from latitude and longitude, and id fulfils
 * Identifiable.
 */
package app.map.model

import app.bridge.GeoPoint
import mapdata.HasPosition
import mapdata.Identifiable

/** A hotel as set by setHotels; clustered on the map and reported back on tap. */
data class Hotel(
    override val id: Int,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val address: String,
    val countryCode: String,
    val hotelId: String,
    val hotelUrl: String,
    val images: List<String>,
    val minPrice: Int,
    val isBookable: Boolean
) : HasPosition, Identifiable {
    /**
     * Builds a new GeoPoint on every call; nothing is cached.
     */
    override fun getPoint(): GeoPoint = GeoPoint(latitude, longitude)
}
