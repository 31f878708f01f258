/*
 * Reports, returned as Any, whether an element's point lies in the visible area of the map.
 */
package app.bridge

import app.charging.MapGeometry
import app.map.model.AddressPoint
import app.map.model.SmallAddress
import com.yandex.mapkit.map.Map

internal class MapModelMapper(
    private val map: Map?,
    private val kind: Int
) : (Any) -> Any {

    override fun invoke(element: Any): Any {
        // Kind 0 casts to AddressPoint and every other kind to SmallAddress. A mismatched element
        // throws ClassCastException, and a null map throws NullPointerException.
        return when (kind) {
            0 -> {
                val address = element as AddressPoint
                MapGeometry.isPointVisible(map!!, address.getPoint())
            }

            else -> {
                val location = element as SmallAddress
                MapGeometry.isPointVisible(map!!, location.latLng)
            }
        }
    }

}
