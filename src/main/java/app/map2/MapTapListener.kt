/*
 * Passes the bound hotel to the manager's onItemTap callback when a map object is tapped, and
 * reports every tap as handled.
 */
package app.map2

import app.map.model.Hotel
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener

class MapTapListener(val item: Hotel?, val manager: PlacemarkClusterManager) :
    MapObjectTapListener {

        override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
            item?.let { manager.onItemTap?.invoke(it) }
            return true
        }
    }
