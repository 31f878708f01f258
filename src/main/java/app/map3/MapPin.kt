package app.map3

/**
 * Pin placed on a level, with its icon id and raw data.
 */
data class MapPin(
    val id: String,
    val level: String?,
    val lat: Double,
    val lon: Double,
    val icon: String,
    val raw: Map<*, *>
) {
    /**
     * Prints as Pin, including the whole raw map.
     */
    override fun toString(): String =
        "Pin(id=$id, level=$level, lat=$lat, lon=$lon, icon=$icon, raw=$raw)"
}
