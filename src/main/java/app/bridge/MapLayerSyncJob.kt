package app.bridge

import app.charging.updateHubMarkers
import app.charging.updateLocationMarkers

internal class MapLayerSyncJob(
    private val host: YandexMapView,
    private val layers: Set<String>
) {
    suspend fun invoke() {
        // Hub markers refresh before location markers, and both use only the given layers.
        updateHubMarkers(host, true, layers = layers)
        updateLocationMarkers(host, true, layers = layers)
    }
}
