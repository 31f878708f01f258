/*
 * Keeps one circle map object in step with the camera. setRadius and setEnabled store their state
 * and then call updateCircle. updateCircle reuses the existing circle while it is valid and adds a
 * new one otherwise.
 */
package app.map3

import app.bridge.GeoPoint
import app.charging.toGeoPoint
import app.mapobjects.HubState
import com.yandex.mapkit.geometry.Circle
import com.yandex.mapkit.map.CircleMapObject
import com.yandex.mapkit.mapview.MapView

/**
 * The radius circle of circle mode: while enabled it is kept at the camera centre with
 * [radiusMeters], and every update reports the centre and radius through [onCircleChange].
 */
class RadiusCircle(hub: HubState, private val mapView: MapView) {
    private var radiusMeters = 0.0
    private var enabled = false
    var onCircleChange: ((GeoPoint, Double) -> Unit)? = null
    private var circle: CircleMapObject? = null

    /**
     * While circle mode is off, the radius is only stored and is applied once the mode is enabled.
     */
    fun setRadius(meters: Double) {
        radiusMeters = meters
        updateCircle()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            // The isValid check skips removing an object the map has already dropped. The field is
            // cleared either way, so the next enable adds a fresh circle.
            circle?.let { if (it.isValid) mapView.mapWindow.map.mapObjects.remove(it) }
            circle = null
        }
        updateCircle()
    }

    /** Moves the circle to the camera target; does nothing while circle mode is off. */
    fun updateCircle() {
        if (!enabled) return
        val target = mapView.mapWindow.map.cameraPosition.target
        // The radius is narrowed to Float for Circle; for example, 1500.0 m becomes 1500f.
        val geometry = Circle(target, radiusMeters.toFloat())
        val current = circle
        if (current != null && current.isValid) {
            current.geometry = geometry
        } else {
            circle = mapView.mapWindow.map.mapObjects.addCircle(geometry)
        }
        // The listener receives the stored Double radius, not the Float given to the circle.
        onCircleChange?.invoke(target.toGeoPoint(), radiusMeters)
    }
}
