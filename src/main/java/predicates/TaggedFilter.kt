/*
 * owner must be a PlacemarkClusterManager and every entry a PlacemarkEntry, or the casts throw
 * ClassCastException. The visibility result is returned as Any for ConfigurationHandler.select,
 * which keeps an entry only on true.
 */
package predicates

import app.charging.MapGeometry
import app.map.model.PlacemarkEntry
import app.map2.PlacemarkClusterManager

/**
 * Index filter for the hotel price labels (kind 8): keeps the entries whose placemark lies on
 * the cluster manager's visible map, as the other layers' visibility filters do.
 */
class TaggedFilter(
    private val kind: Int,
    private val owner: Any
) : (Any?) -> Any {
    override fun invoke(entry: Any?): Any {
        val manager = owner as PlacemarkClusterManager
        val placemark = (entry as PlacemarkEntry<*>).placemark
        return MapGeometry.isPointVisible(manager.mapView.map, MapGeometry.toGeoPoint(placemark.geometry))
    }
}
