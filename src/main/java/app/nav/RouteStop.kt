/*
 * Holds one stop's coordinates plus its time, distance and colour labels as plain fields.
 */
package app.nav

data class RouteStop(
    @JvmField val lat: Double,
    @JvmField val lng: Double,
    @JvmField val timeLabel: String,
    @JvmField val distanceLabel: String,
    @JvmField val color: String
)
