package app.map3

import android.graphics.Bitmap

/** Company icon from setCompanyIcons: colour, DC and AC texts (dcText is also the image URL). */
class MapCompanyIcon(
    val hex: String,
    val dcText: String,
    val acText: String,
    var image: Bitmap? = null
)
