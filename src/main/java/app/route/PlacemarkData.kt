package app.route

/**
 * One info bubble (createInfoBubbleBitmap): title over subtitle. For a navigator stop the title is
 * its time label and the subtitle its distance label.
 */
data class PlacemarkData(
    val lat: Double,
    val lng: Double,
    val title: String,
    val subtitle: String,
    val color: String,
)
