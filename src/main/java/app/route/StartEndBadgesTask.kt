/*
 * A zero-argument function that redraws both route end markers. It clears the overlay's start and
 * finish placemark collections, then adds one percent marker to each. Any Throwable is logged
 * under the RouteOverlay tag and swallowed, so callers never see an exception.
 */
package app.route

import android.util.Log

/** Replaces the start (green) and end (red) markers, each lettered with its label and with its battery pill if given. */
internal class StartEndBadgesTask(
    private val overlay: RouteOverlay,
    private val startLat: Double,
    private val startLng: Double,
    private val startLabel: String,
    private val startBattery: Int?,
    private val endLat: Double,
    private val endLng: Double,
    private val endLabel: String,
    private val endBattery: Int?,
) : () -> Unit {
    override fun invoke() {
        try {
            overlay.removePlacemarks(overlay.startMarkers)
            overlay.removePlacemarks(overlay.finishMarkers)
            overlay.addPercentMarker(startLat, startLng, startBattery, true, startLabel, overlay.startMarkers)
            overlay.addPercentMarker(endLat, endLng, endBattery, false, endLabel, overlay.finishMarkers)
        } catch (t: Throwable) {
            Log.e("RouteOverlay", "setStartEndBadges failed", t)
        }
    }
}
