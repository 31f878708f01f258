/*
 * The isValid check covers a line removed between posting and running, so no camera fit or refresh
 * follows a dropped preview. Markers are refreshed after the fit, with forceNotify always true, so
 * they match the fitted view.
 */
package preview

import app.bridge.YandexMapView
import app.bridge.fitCameraToRoute
import app.map.model.NavigationPreviewOptions
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.PolylineMapObject

/**
 * Posted on the main thread once a navigation preview line is drawn ([kind] 2): unless the preview
 * disables sizing, fits the camera to the line with the bottom scaleHeight share of the screen left
 * uncovered, then redraws the markers. A line removed in the meantime is left alone.
 */
class PreviewRunnable(
    private val preview: NavigationPreviewOptions,
    private val controller: YandexMapView,
    private val polylineObject: PolylineMapObject,
    private val polyline: Polyline,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (!polylineObject.isValid) return
        if (!preview.disableSizing) {
            fitCameraToRoute(controller, polyline.points, preview.scaleHeight)
        }
        YandexMapView.refreshMarkers(controller, forceNotify = true)
    }
}
