package app.nav

/**
 * Immutable value; the labels and color are kept as plain strings.
 */
data class RouteStop(
    val lat: Double,
    val lng: Double,
    val timeLabel: String,
    val distanceLabel: String,
    val color: String
)
