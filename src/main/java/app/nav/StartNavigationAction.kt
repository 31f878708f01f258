/*
 * Starts navigation at a fix. If navigation is already active, it only switches the camera mode
 * and forwards the fix as a RouteUpdateAction. A fresh start records the position, the normalized
 * bearing and the speed, then adds the position placemark at zIndex 6000. It then attaches the
 * camera listener, supplies the marker icon and moves the camera at once.
 */
package app.nav

import android.util.Log
import app.map.CaptureCallback
import com.yandex.mapkit.geometry.Point
import app.dispatch.DispatchRunnable

class StartNavigationAction(
    private val navigator: RouteNavigator,
    private val mode: String,
    private val latitude: Double,
    private val longitude: Double,
    private val bearing: Double,
    private val speed: Double
) : () -> Unit {
    override fun invoke() {
        val lat = latitude
        val lng = longitude
        val n = navigator
        if (n.isActive) {
            n.cameraMode = parseMode(mode)
            n.runOnMainThread(RouteUpdateAction(n, lat, lng, bearing, speed))
            return
        }
        n.isActive = true
        n.currentLat = lat
        n.currentLng = lng
        // The bearing is normalized into 0..360; e.g. -90 becomes 270.
        n.bearing = (bearing + 360.0) % 360.0
        n.speedKph = speed
        n.displayedBearing = n.bearing
        n.cameraMode = parseMode(mode)
        n.lastUpdateAt = System.currentTimeMillis()
        val p = Point(n.currentLat, n.currentLng)
        val pl = n.mapView.mapWindow.map.mapObjects.addPlacemark()
        pl.geometry = p
        pl.zIndex = 6000.0f
        n.positionMarker = pl
        // Attach camera listener while navigating
        try { n.map().addCameraListener(n.cameraListener) } catch (e: Throwable) { Log.e("Navigator", "addCameraListener failed", e) }
        val cb = CaptureCallback(9, n)
        val icon = n.markerIcon
        // A cached icon goes straight to the callback; otherwise DispatchRunnable kind 11 is
        // started on a new thread with it.
        if (icon != null) cb(icon) else Thread(DispatchRunnable(11, n, cb)).start()
        n.moveCamera(p, n.bearing, 0.0)
    }
}
