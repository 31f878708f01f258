/*
 * Suspend job that refreshes hub markers and then location markers, limited to the given layer ids
 * and with true as the first flag.
 */
package app.bridge

import app.charging.updateHubMarkers
import app.charging.updateLocationMarkers

internal class MapLayerSyncJob(
    private val host: YandexMapView,
    private val layers: Set<Int>
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.updateHubMarkers(true, onlyIds = layers)
        host.updateLocationMarkers(true, onlyIds = layers)
    }
}
