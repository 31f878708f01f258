/*
 * Centers the active navigator's camera on a point at the current zoom, with azimuth and tilt
 * reset to 0 and a 0.45 s smooth move. Before that it zeroes the focus offset and refreshes the
 * focus point. Camera errors are only logged.
 */
package app.nav

import android.util.Log
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition

class FocusOnPointAction(
    private val navigator: RouteNavigator,
    private val latitude: Double,
    private val longitude: Double
) : () -> Unit {
    override fun invoke() {
        val lat = latitude
        val lng = longitude
        val n = navigator
        if (!n.isActive) return
        // Only the first call saves the offset, so repeated focus calls don't overwrite the saved
        // value with 0.0.
        if (n.savedFocusOffset == null) n.savedFocusOffset = n.focusOffset
        n.focusOffset = 0.0
        n.updateFocusPoint()
        try {
            val pos = n.map().cameraPosition
            n.map().move(
                CameraPosition(Point(lat, lng), pos.zoom, 0f, 0f),
                Animation(Animation.Type.SMOOTH, 0.45f),
                null
            )
        } catch (e: Throwable) {
            Log.e("Navigator", "focusOnPoint failed", e)
        }
    }
}
