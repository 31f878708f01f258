/*
 * A mutable holder that starts with defaults: light theme, online, no layers, no initial camera
 * position, no style JSON and an empty connector filter.
 */
package app.map.model

import app.config.FeatureFlags

/** The map view's creation arguments, as MapOptionsParser reads them. */
class MapOptions {
    var layers: List<*> = emptyList<Any>()
    var featureFlags: FeatureFlags = FeatureFlags()
    var coordsAndZoom: InitialCameraPosition? = null
    var theme: String = "light"
    var mapStyleJson: String? = null
    var offlineZones: List<Int> = emptyList()
    var isOffline: Boolean = false
    var connectorFilterLabel: String? = null
    var connectorFilter: List<ConnectorFilterItem> = emptyList()
    var userLocationIcon: Map<*, *>? = null
}
