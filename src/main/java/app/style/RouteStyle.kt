/*
 * Each camera change becomes a map handed to the bridge's throttled send, so the bridge, not this
 * class, decides how many frames reach Dart; kind is only stored.
 */
package app.style

import app.nav.NavigatorBridge

/**
 * The navigator's camera callback (RouteNavigator.cameraCallback), called on every camera frame
 * while navigating: sends {type: "camera", azimuth, zoom, tilt} to Dart, throttled.
 */
class RouteStyle(val kind: Int, val bridge: NavigatorBridge) {
    fun onCameraChanged(azimuth: Double, zoom: Double, tilt: Double) {
        bridge.sendThrottled(mapOf("type" to "camera", "azimuth" to azimuth, "zoom" to zoom, "tilt" to tilt))
    }
}
