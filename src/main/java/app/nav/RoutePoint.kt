package app.nav

/**
 * bearing may be null. RouteUpdateAction then derives it from the neighbouring points.
 */
data class RoutePoint(val lat: Double, val lng: Double, val bearing: Double?)
