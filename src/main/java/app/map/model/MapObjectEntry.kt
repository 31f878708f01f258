/*
 * Wraps a placemark with its item and icon scale. All the aliased properties read and write the
 * same two mutable fields.
 */
package app.map.model

import app.bridge.GeoPoint
import com.yandex.mapkit.map.PlacemarkMapObject
import mapdata.HasPosition

/**
 * A placemark on the map paired with the data item it shows and the scale its icon was built
 * at. Callers reach the same fields under several names. Its position is its item's, so entries
 * of positioned items can go into a spatial index.
 */
class MapObjectEntry<T>(
    @JvmField val mapObject: PlacemarkMapObject,
    @JvmField var item: T,
    @JvmField var lastScale: Float
) : HasPosition {
    /**
     * Throws ClassCastException when the item is not HasPosition, so only entries of positioned
     * items may be asked for a point.
     */
    override fun getPoint(): GeoPoint = (item as HasPosition).getPoint()

    val placemark: PlacemarkMapObject get() = mapObject
    /**
     * data, model and entity all read the same item field; only data can also replace it.
     */
    var data: T
        get() = item
        set(value) { item = value }
    val model: T get() = item
    val entity: T get() = item
    /**
     * An alias for lastScale, the scale the icon was last built at.
     */
    var scale: Float
        get() = lastScale
        set(value) { lastScale = value }
}

typealias PlacemarkEntry<T> = MapObjectEntry<T>
