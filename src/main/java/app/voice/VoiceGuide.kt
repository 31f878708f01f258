/*
 * Unlike the throttled camera callback, every off-route report is sent: it is wrapped in a
 * DeferredMapCall tagged with kind and passed to the bridge's runOnMain.
 */
package app.voice

import app.nav.DeferredMapCall
import app.nav.NavigatorBridge

/**
 * The navigator's off-route callback (RouteNavigator.onOffRoute): sends {type: "offRoute", lat,
 * lng} to Dart on the navigator event channel.
 */
class VoiceGuide(val kind: Int, val bridge: NavigatorBridge) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        bridge.runOnMain(DeferredMapCall(bridge, mapOf("type" to "offRoute", "lat" to lat, "lng" to lng), kind))
    }
}
