/*
 * Removes an element from the root map object collection if it is still valid, and always answers
 * true, so every element it is applied to counts as handled.
 */
package app.bridge

import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.RootMapObjectCollection

internal class MapObjectRemover(
    private val collection: RootMapObjectCollection,
    private val kind: Int
) : (Any) -> Boolean {
    override fun invoke(element: Any): Boolean {
        // Kinds 0 and 1 cast to PolylineMapObject and any other kind to MapObject. A mismatched
        // element throws ClassCastException.
        when (kind) {
            0 -> {
                val polyline = element as PolylineMapObject
                // Invalid objects are skipped instead of removed, so an object already gone from
                // the map passes through without a remove call.
                if (polyline.isValid) {
                    collection.remove(polyline)
                }
                return true
            }
            1 -> {
                val polyline = element as PolylineMapObject
                if (polyline.isValid) {
                    collection.remove(polyline)
                }
                return true
            }
            else -> {
                val mapObject = element as MapObject
                if (mapObject.isValid) {
                    collection.remove(mapObject)
                }
                return true
            }
        }
    }
}
