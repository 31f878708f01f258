/*
 * Converts a map with a routes list and an optional percentage into a SuggestionCollectionFactory
 * that carries the route points.
 */
package app.charging

import app.bridge.GeoPoint
import app.suggest.SuggestionCollectionFactory

internal object RouteParser {
    fun parseRoutes(data: Map<*, *>): SuggestionCollectionFactory? {
        val points = mutableListOf<GeoPoint>()
        val routeList = data["routes"] as? List<*> ?: return null
        for (item in routeList) {
            // Entries that are not maps are skipped, but a map without Double latitude and
            // longitude aborts the whole parse with null.
            val map = (item as? Map<*, *>) ?: continue
            val lat = map["latitude"] as? Double
            val lng = map["longitude"] as? Double
            if (lat != null && lng != null) {
                points.add(GeoPoint(lat, lng))
            } else {
                return null
            }
        }
        // percentage stays null when absent or not a Double; an empty routes list still yields a
        // factory with no points.
        val percentage = data["percentage"] as? Double
        // The rezoom flag is read but not used
        val rezoom = data["rezoom"] is Boolean
        return SuggestionCollectionFactory(17, false).apply {
            this.points = points
            this.percentage = percentage
        }
    }
}
