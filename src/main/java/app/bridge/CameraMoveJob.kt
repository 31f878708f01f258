/*
 * Suspend job that refreshes hub markers and then location markers on the host map, passing both
 * the same flag, zoom and animation setting.
 */
package app.bridge

import app.charging.updateHubMarkers
import app.charging.updateLocationMarkers
import kotlin.jvm.internal.Ref

internal class CameraMoveJob(
    private val host: YandexMapView,
    private val sameObjects: Ref.BooleanRef,
    private val zoom: Int?,
    private val animated: Boolean
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The shared flag is read from the ref when the job runs, not when the job is built.
        host.updateHubMarkers(sameObjects.element, zoom, animated)
        host.updateLocationMarkers(sameObjects.element, zoom, animated)
    }
}
