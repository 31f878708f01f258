package app.route

import android.util.Log

/** Replaces the start ("А", green) and end ("Б", red) markers, each with its battery pill if given. */
internal class StartEndBadgesTask(
    private val overlay: RouteOverlay,
    private val startLat: Double,
    private val startLng: Double,
    private val startBattery: Int?,
    private val endLat: Double,
    private val endLng: Double,
    private val endBattery: Int?,
) : () -> Unit {
    override fun invoke() {
        try {
            overlay.removePlacemarks(overlay.startMarkers)
            overlay.removePlacemarks(overlay.finishMarkers)
            overlay.addPercentMarker(startLat, startLng, startBattery, true, overlay.startMarkers)
            overlay.addPercentMarker(endLat, endLng, endBattery, false, overlay.finishMarkers)
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "setStartEndBadges failed", t)
        }
    }
}
