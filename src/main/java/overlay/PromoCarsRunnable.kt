package overlay

import app.charging.MarkerJsonParser
import app.map3.MarkerLayer

/**
 * Applies a promo car message on the layer's handler.
 * Kind 0 ("setPromoCars"): [items] is the whole new set of cars. Cars that are gone are removed,
 * cars that look the same are moved, and new or restyled cars are (re)placed.
 * Kind 1 ("updatePromoCars"): [items] are {id, coordinates{coords[lat,lng],course,speed}} updates
 * of cars already on the layer; unknown ids are skipped.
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
                for (id in layer.markers.keys.toList()) {
                    if (id !in ids) layer.removeMarker(id)
                }
                for (car in cars) {
                    val current = layer.markers[car.promoId]
                    if (current != null && MarkerLayer.sameAppearance(current, car)) {
                        current.updatePosition(car.latitude, car.longitude, car.course, car.speed)
                        layer.moveMarker(current)
                    } else {
                        if (current != null) layer.removeMarker(car.promoId)
                        layer.markers[car.promoId] = car
                        layer.moveMarker(car)
                    }
                }
            }

            else -> {
                for (item in items) {
                    val update = item as? Map<*, *> ?: continue
                    val id = update["id"] as? Int ?: continue
                    val coordinates = update["coordinates"] as? Map<*, *> ?: continue
                    val coords = coordinates["coords"] as? List<*> ?: continue
                    if (coords.size < 2) continue
                    val car = layer.markers[id] ?: continue
                    car.updatePosition(
                        (coords[0] as Number).toDouble(),
                        (coords[1] as Number).toDouble(),
                        (coordinates["course"] as? Number)?.toDouble(),
                        (coordinates["speed"] as? Number)?.toDouble()
                    )
                    layer.moveMarker(car)
                }
            }
        }
    }
}
