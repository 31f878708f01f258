package app.route

/** One segment badge: label in a white pill above the point (MapOverlayTask kind 0). */
data class Badge(
    val lat: Double,
    val lng: Double,
    val label: String,
)
