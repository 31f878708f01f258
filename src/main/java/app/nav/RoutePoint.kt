/*
 * A route vertex as latitude and longitude, with an optional bearing in degrees.
 */
package app.nav

data class RoutePoint(@JvmField val lat: Double, @JvmField val lng: Double, val bearing: Double?)
