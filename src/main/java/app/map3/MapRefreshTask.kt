/*
 * Behaviour is chosen by kind; any kind other than 0 does nothing.
 */
package app.map3

/**
 * Runs on the promo car layer's handler. Kind 0 removes every promo car from the layer.
 */
class MapRefreshTask(private val layer: MarkerLayer, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Keys are copied to a list first, so removal during the loop doesn't walk the live
            // key set.
            0 -> for (id in layer.markers.keys.toList()) layer.removeMarker(id)
        }
    }
}
