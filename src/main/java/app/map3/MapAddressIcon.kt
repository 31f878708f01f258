package app.map3

import android.graphics.Bitmap

/** Address icon from setCompanyIcons: colour and image URL, plus the loaded image. */
class MapAddressIcon(
    val hex: String,
    val img: String,
    var image: Bitmap? = null
)
