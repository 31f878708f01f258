/*
 * Reconciles a marker layer with a promo car message, reading and writing layer.markers directly
 * by promoId. Kind 0 diffs the full car list against the layer; any other kind forwards each
 * position update to DispatchTask.
 */
package overlay

import app.charging.MarkerJsonParser
import app.map3.MarkerLayer
import app.tasks2.DispatchTask

/**
 * Applies a promo car message on the layer's handler.
 * Kind 0 ("setPromoCars"): [items] is the whole new set of cars. Cars that are gone are removed,
 * cars that look the same are moved, and new or restyled cars are (re)placed.
 * Kind 1 ("updatePromoCars"): [items] are {id, coordinates{coords[lat,lng],course,speed}} updates
 * of cars already on the layer, each applied as updatePromoCar's DispatchTask kind 6.
 * A car moved out of view leaves the map until refreshAll finds its position in view.
 */
class PromoCarsRunnable(
    private val items: List<*>,
    private val layer: MarkerLayer,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val cars = items.mapNotNull { (it as? Map<String, Any?>)?.let(MarkerJsonParser::parse) }
                val ids = cars.map { it.promoId }.toSet()
                // Iterates a copy of the keys, since removeMarker may change layer.markers while
                // this loop runs.
                for (id in layer.markers.keys.toList()) {
                    if (id !in ids) layer.removeMarker(id)
                }
                for (car in cars) {
                    val current = layer.markers[car.promoId]
                    if (current != null && MarkerLayer.sameAppearance(current, car)) {
                        current.updatePosition(car.latitude, car.longitude, car.course, car.speed)
                        if (layer.isInViewport(current)) layer.moveMarker(current) else layer.detachMarker(car.promoId)
                    } else {
                        // A repeated id is handled twice, and the later entry's position is the
                        // one left on the map.
                        if (current != null) layer.removeMarker(car.promoId)
                        layer.markers[car.promoId] = car
                        layer.moveMarker(car)
                    }
                }
            }

            else -> for (item in items) {
                val update = item as? Map<*, *> ?: continue
                // An id of another type, such as Long, skips that update; the rest of the list
                // still runs.
                val id = update["id"] as? Int ?: continue
                // run() is called here directly, so updates apply at once and in list order.
                DispatchTask(layer, id, update["coordinates"] as? Map<*, *> ?: continue, 6).run()
            }
        }
    }
}
