/*
 * Builds a SuggestionMarkerData from one raw map of setSuggestions. It answers null, without
 * throwing, for a missing or non-Int id or for bad coordinates.
 */
package app.charging

import app.map.model.SuggestionMarkerData

internal object SuggestionParser {
    fun parseSuggestion(data: Map<*, *>): SuggestionMarkerData? { return try {
        // The id must be an Int, and coords must have exactly two elements: latitude first, then
        // longitude.
        val id = data["id"] as? Int ?: return null
        val coords = data["coords"] as? List<*>
        if (coords == null || coords.size != 2) return null
        // A non-numeric element throws ClassCastException, which is caught below and yields null.
        val latitude = (coords[0] as Number).toDouble()
        val longitude = (coords[1] as Number).toDouble()
        // The raw coords list is kept as given next to the parsed latitude and longitude.
        SuggestionMarkerData(
            id = id,
            coords = coords,
            latitude = latitude,
            longitude = longitude,
        )
    } catch (e: Exception) {
        // Every exception is printed and swallowed, so callers only ever see null for bad input.
        e.printStackTrace()
        null
    } }
}
