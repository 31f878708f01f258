/*
 * Holds the coordinates, optional number and kind string of one point drawn by MapOverlayTask kind
 * 3.
 */
package app.route

data class NumberedPointData(
    val lat: Double,
    val lng: Double,
    val number: Int?,
    val kind: String,
)
