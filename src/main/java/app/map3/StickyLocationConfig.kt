package app.map3

/** One sticky_locations group: locations kept on screen within range, from the given zoom. */
data class StickyLocationConfig(
    val range: Double,
    val locationIds: List<Int>,
    val emoji: String?,
    val zoom: Double
)
