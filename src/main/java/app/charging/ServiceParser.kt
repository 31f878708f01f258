/*
 * Turns one raw service map from the channel into a PoiService, or null when the id or coordinates
 * don't fit. An id sent as a Long or Double fails the Int check and also yields null.
 */
package app.charging

import app.map.model.PoiService

internal object ServiceParser {
    fun parseService(data: Map<*, *>): PoiService? { return try {
        // Requires an Int id and a two-element coords list. Both elements must be numbers,
        // otherwise the cast throws and null is returned.
        val id = data["id"] as? Int ?: return null
        val coords = data["coords"] as? List<*>
        // A list of three numbers is rejected too, not trimmed.
        if (coords == null || coords.size != 2) return null
        // The first coords element is latitude and the second is longitude.
        val latitude = (coords[0] as Number).toDouble()
        val longitude = (coords[1] as Number).toDouble()
        // The raw coords list is stored as given alongside the parsed doubles.
        PoiService(
            poiId = id,
            coords = coords,
            latitude = latitude,
            longitude = longitude,
        )
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } }
}
