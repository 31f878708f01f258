/*
 * ConfigurationHandler files an item by this point at insert and tests it on every query.
 */
package mapdata

import app.bridge.GeoPoint

/** A map item with a position; the spatial index and the object caches place items by it. */
interface HasPosition {
    fun getPoint(): GeoPoint
}
