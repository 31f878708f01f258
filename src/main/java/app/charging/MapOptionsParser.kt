/*
 * Turns the raw argument map into a MapOptions object, with a default wherever a key is absent or
 * has an unexpected type. The initial camera position and the connector filter are rebuilt into
 * typed models. Layers and the user location icon are passed on unparsed, and the other values are
 * copied across as read.
 */
package app.charging

import app.config.FeatureFlags
import app.map.model.ConnectorFilterItem
import app.bridge.GeoPoint
import app.map.model.MapOptions
import app.map.model.InitialCameraPosition

/**
 * Parses map arguments into a [MapOptions] model.
 */
internal object MapOptionsParser {

    fun parseMapOptions(args: Map<String, Any>): MapOptions {
        // Only can_show_all_locations is taken from the advanced options; a missing advanced map
        // acts like an empty one, so the flag stays false.
        val advancedOptions = (args["advanced_abrp_options"] as? Map<*, *>)
            ?: emptyMap<Any, Any>()
        val canShowAllLocations = advancedOptions["can_show_all_locations"] as? Boolean ?: false
        val featureFlags = FeatureFlags().apply { this.canShowAllLocations = canShowAllLocations }

        // CoordsAndZoom
        val initialCoordinates = args["initial_coordinates"]
        // No camera position is set when initial_coordinates is not a map or has no coords entry.
        val coordsAndZoom: InitialCameraPosition? = if (initialCoordinates is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val map = initialCoordinates as Map<String, Any>
            if (map["coords"] == null) null else {
                // A zoom that is missing or is not a Double becomes 0.0.
                val zoom = map["zoom"] as? Double ?: 0.0
                // A coords value that is not a map is treated as empty, so the latitude check
                // throws IllegalArgumentException to the caller; an integer latitude or longitude
                // throws the same way.
                val coordsMap = (map["coords"] as? Map<*, *>) ?: emptyMap<Any, Any>()
                val coords = GeoPoint(
                    coordsMap["latitude"] as? Double
                        ?: throw IllegalArgumentException("latitude is required"),
                    coordsMap["longitude"] as? Double
                        ?: throw IllegalArgumentException("longitude is required"),
                )
                InitialCameraPosition().apply {
                    this.coords = coords
                    this.zoom = zoom
                }
            }
        } else null

        // Layers (empty when absent)
        val layers = (args["layers"] as? List<*>) ?: emptyList<Any>()

        // Theme; the theme type is read but not used
        val theme = args["theme"] as? String ?: "light"
        val mapTheme = args["theme_type"] as? String
        val mapStyleJson = args["map_style_json"] as? String

        // Offline zones
        val offlineZones = (args["settings_layer_ids"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }
            ?: emptyList()

        // Hotels; the flag is read but not used
        val isWithSearchHotelIcon = args["hotel_distance"] is Int

        // isOffline
        val isOffline = args["is_offline"] as? Boolean ?: false

        // Connector filter
        val connectorFilterLabel = args["connector_filter_label"] as? String
        // Items that are not maps or lack a numeric id or a string name are dropped; ids are
        // truncated to Int, so 3.9 becomes 3, and dc defaults to false.
        val connectorFilter: List<ConnectorFilterItem> =
            (args["connector_filter"] as? List<*>)?.mapNotNull { item ->
                @Suppress("UNCHECKED_CAST")
                val dto = item as? Map<String, Any?>
                val id = (dto?.get("id") as? Number)?.toInt()
                val name = dto?.get("name") as? String
                val dc = (dto?.get("dc") as? Boolean) ?: false
                if (id != null && name != null) ConnectorFilterItem(id, name, dc) else null
            } ?: emptyList()

        // User location icon
        val userLocationIcon = args["user_location_icon"] as? Map<*, *>

        // The theme falls back to light, while mapStyleJson and connectorFilterLabel stay null
        // when absent.
        return MapOptions().apply {
            this.layers = layers
            this.featureFlags = featureFlags
            this.coordsAndZoom = coordsAndZoom
            this.theme = theme
            this.mapStyleJson = mapStyleJson
            this.offlineZones = offlineZones
            this.isOffline = isOffline
            this.connectorFilterLabel = connectorFilterLabel
            this.connectorFilter = connectorFilter
            this.userLocationIcon = userLocationIcon
        }
    }
}
