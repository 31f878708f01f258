package app.bridge

import app.charging.updateHubMarkers
import app.charging.updateLocationMarkers
import kotlin.jvm.internal.Ref

internal class CameraMoveJob(
    private val host: YandexMapView,
    private val sameObjects: Ref.BooleanRef,
    private val zoom: Int?,
    private val animated: Boolean
) {
    /**
     * The shared flag is read when the job runs, not when it is built, so later changes to it
     * still apply.
     */
    suspend fun run() {
        updateHubMarkers(host, sameObjects.element, zoom, animated)
        updateLocationMarkers(host, sameObjects.element, zoom, animated)
    }
}
