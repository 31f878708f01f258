package app.map3

import android.graphics.Bitmap

/** Service icon with its loaded image. */
data class MapServiceIcon(
    val url: String?,
    val hex: String?,
    val title: String?,
    val description: String?,
    val corner: String?,
    val sticky: Boolean?,
    val zoom: Number?,
    val range: Number?,
    val size: Number?,
    var image: Bitmap? = null
)
