/*
 * accepts ignores the tapped object and returns true exactly when active is false; layers and
 * errorHandler are only held for callers.
 */
package binding

import com.yandex.mapkit.map.MapObject
import layer.LayerFactory
import app.icons.ErrorHandler

/**
 * Binds marker taps of a view to its layers. Once the view is disposed it is marked inactive, and
 * from then on every tapped object is consumed without an event.
 */
class MarkerBinder(val layers: LayerFactory, val errorHandler: ErrorHandler) {
    var active = true

    fun accepts(mapObject: MapObject): Boolean = !active
}
