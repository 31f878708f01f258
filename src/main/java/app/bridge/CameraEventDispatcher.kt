/*
 * Routes MapKit camera-position callbacks to one of four owners picked by the integer kind. Kind 0
 * drives a YandexMapView on every frame: its radius circle, zoom-level pin rendering and marker
 * layout. On finished moves it also logs the move, reports it and schedules a debounced refresh.
 * Kind 1 forwards azimuth, zoom and tilt to a RouteNavigator and pauses following after gestures;
 * kind 2 notifies a RouteOverlay; any other value posts a MarkerLayer refresh once a move
 * finishes. target is cast to the type that kind implies, so a mismatched pair throws
 * ClassCastException on the first event, and only kind 1 catches it.
 */
package app.bridge

import android.util.Log
import app.charging.toCoordsMap
import app.charging.toGeoPoint
import app.map3.MarkerLayer
import app.nav.RouteNavigator
import app.route.RouteOverlay
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map

/**
 * Общий слушатель камеры; [kind] выбирает, чей обработчик вызывается для [target].
 */
class CameraEventDispatcher(
    val kind: Int,
    val target: Any,
) : CameraListener {
    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        reason: CameraUpdateReason,
        finished: Boolean
    ) {
        when (kind) {
            0 -> {
                val owner = target as YandexMapView
                // Everything up to the finished check runs on intermediate frames too, so the
                // circle, pin level and marker layout follow the camera while it is still moving.
                owner.radiusCircle.updateCircle()
                val z = cameraPosition.zoom
                val premiumPins = owner.premiumPins
                if (premiumPins.levels.isNotEmpty()) {
                    val next = premiumPins.levelForZoom(z.toDouble())
                    // Only when zoom crosses into another level; renderLevel runs only while not
                    // suppressed.
                    if (next != premiumPins.currentLevel) {
                        premiumPins.currentLevel = next
                        if (!premiumPins.suppressed) premiumPins.renderLevel()
                    }
                }
                if (!owner.stopped) owner.markerOverlay?.updateLayout()

                // Intermediate frames stop here, so logging, the move report and the refresh
                // happen once per completed move.
                if (!finished) return

                val message =
                    "[CAM-NATIVE] moved to ${cameraPosition.target.latitude},${cameraPosition.target.longitude} " +
                        "zoom=${cameraPosition.zoom} reason=$reason"
                Log.d("YandexMapView", message)
                // With no reporter set nothing is reported, but pendingZoom and the debounced
                // refresh below still run; finished is always true at this point.
                owner.mapMoveReporter?.let { reporter ->
                    val region = map.visibleRegion
                    reporter.invoke(
                        cameraPosition.target.toGeoPoint(),
                        mapOf(
                            "topLeft" to region.topLeft.toCoordsMap(),
                            "topRight" to region.topRight.toCoordsMap(),
                            "bottomLeft" to region.bottomLeft.toCoordsMap(),
                            "bottomRight" to region.bottomRight.toCoordsMap(),
                        ),
                        cameraPosition.zoom.toDouble(),
                        finished,
                    )
                }
                // Zoom is truncated toward zero before storing, e.g. 14.8 becomes 14.
                owner.pendingZoom = cameraPosition.zoom.toInt()
                // Remove-then-post debounces: a burst of finished moves runs refreshOnMove once,
                // debounceMillis after the last one.
                owner.mainHandler.removeCallbacks(owner.refreshOnMove)
                owner.mainHandler.postDelayed(owner.refreshOnMove, owner.debounceMillis)
            }
            1 -> {
                try {
                    val navigator = target as RouteNavigator
                    // Жест пользователя — на время откладываем автоследование камеры
                    if (reason == CameraUpdateReason.GESTURES) {
                        // Each gesture frame pushes the resume time forward, so following resumes
                        // 4.5 s after the last gesture; e.g. a frame at 10000 ms sets 14500.
                        navigator.followResumeAt = System.currentTimeMillis() + 4500L
                    }
                    // Called for every frame whatever the reason, including camera moves not made
                    // by gestures.
                    navigator.cameraCallback?.onCameraChanged(
                        cameraPosition.azimuth.toDouble(),
                        cameraPosition.zoom.toDouble(),
                        cameraPosition.tilt.toDouble(),
                    )
                } catch (t: Throwable) {
                    // Any failure, including a wrong target type, is logged here instead of
                    // propagating back into MapKit.
                    Log.e("Navigator", "onCameraChanged failed", t)
                }
            }
            // Runs on every frame, finished or not, and outside any try, so a wrong target type
            // throws here.
            2 -> (target as RouteOverlay).onCameraMoved()
            else -> {
                if (finished) {
                    val layer = target as MarkerLayer
                    // Posted, so refreshAll runs later on layer.handler's looper rather than
                    // inside this callback.
                    layer.handler.post { layer.refreshAll() }
                }
            }
        }
    }
}
