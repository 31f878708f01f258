/*
 * Runs one of three navigator operations chosen by caseIndex: 0 clears the route, 1 fits the
 * camera to the route while tracking, and any other value stops navigation. Stopping cancels the
 * posted handler callbacks, resets the focus offsets, and removes the camera listener and the
 * position placemark. It then clears the route and returns the camera to a centered, untilted
 * north-up view.
 */
package app.nav

import android.util.Log
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.map.CameraPosition
import app.route.CameraFitTask

class NavigatorTask(private val navigator: RouteNavigator, private val caseIndex: Int) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            0 -> navigator.clearRoute()
            1 -> {
                val n = navigator
                if (n.isActive && n.isTracking) {
                    n.overlay.runOnMainThread(CameraFitTask(n.overlay, 80, 0.0))
                    // followResumeAt is set 3500 ms after the fit was posted.
                    n.followResumeAt = System.currentTimeMillis() + 3500
                }
            }
            else -> {
                val n = navigator
                // When navigation is already inactive, only the route is cleared and the full
                // teardown is skipped.
                if (!n.isActive) {
                    n.clearRoute()
                } else {
                    // isActive is cleared first, so RouteUpdateAction and FocusOnPointAction
                    // return early from now on.
                    n.isActive = false
                    n.pendingMove?.let { n.handler.removeCallbacks(it) }
                    n.pendingRefresh?.let { n.handler.removeCallbacks(it) }
                    n.pendingMove = null
                    n.pendingRefresh = null
                    n.pendingUpdate?.let { n.handler.removeCallbacks(it) }
                    n.pendingUpdate = null
                    n.focusOffsetTarget = 0.0
                    n.focusOffset = 0.0
                    n.savedFocusOffset = null
                    try { n.map().removeCameraListener(n.cameraListener) } catch (e: Throwable) { Log.e("Navigator", "removeCameraListener failed", e) }
                    val pl = n.positionMarker
                    if (pl != null) {
                        try {
                            // The placemark is removed only while it is still valid; the fields
                            // are reset either way.
                            if (pl.isValid) n.mapView.mapWindow.map.mapObjects.remove(pl)
                        } catch (e: Throwable) { Log.e("Navigator", "remove placemark failed", e) }
                    }
                    n.positionMarker = null
                    n.markerIcon = null
                    n.iconApplied = false
                    n.clearRoute()
                    try {
                        val w = n.mapView.mapWindow.width()
                        val h = n.mapView.mapWindow.height()
                        // Before layout the window can report 0×0, so the centering step is
                        // skipped in that case.
                        if (w > 0 && h > 0) n.mapView.mapWindow.setFocusPoint(ScreenPoint(w / 2f, h / 2f))
                        val pos = n.map().cameraPosition
                        n.map().move(
                            CameraPosition(pos.target, pos.zoom, 0f, 0f),
                            Animation(Animation.Type.SMOOTH, 0.4f),
                            null
                        )
                    } catch (e: Throwable) { Log.e("Navigator", "reset camera (north-up) failed", e) }
                }
            }
        }
    }
}
