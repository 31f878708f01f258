package app.map3

/** Pixel size of a promo car icon. */
data class IconSize(val width: Int, val height: Int)
