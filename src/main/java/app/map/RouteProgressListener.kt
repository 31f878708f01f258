/*
 * Packs the four progress values into a map tagged routeProgress for the navigator bridge.
 */
package app.map

import app.nav.DeferredMapCall
import app.nav.NavigatorBridge

/**
 * Receives the navigator's route progress (every 500 ms from the render loop) and sends it to Dart
 * as a "routeProgress" event on the navigator event channel.
 */
class RouteProgressListener(val bridge: NavigatorBridge, val kind: Int) {
    fun onRouteProgress(segmentIndex: Int, distanceToNextStop: Double, progress: Double, etaSeconds: Double) {
        val map = mapOf(
            "type" to "routeProgress",
            "segmentIndex" to segmentIndex,
            "distanceToNextStop" to distanceToNextStop,
            "progress" to progress,
            "etaSeconds" to etaSeconds,
        )
        // The map is wrapped in a DeferredMapCall together with the bridge and this listener's
        // kind, unchanged, and handed to the bridge's runOnMain.
        bridge.runOnMain(DeferredMapCall(bridge, map, kind))
    }
}
