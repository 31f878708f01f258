package app.map3

/** Custom pin settings for services and locations. */
data class MapPinsSettings(
    val services: MapPinFallback?,
    val locations: MapPinFallback?
) {
    companion object {
        /**
         * Shared value with no custom pins for either services or locations.
         */
        val EMPTY = MapPinsSettings(null, null)
    }
}
