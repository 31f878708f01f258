/*
 * Pairs a zoom with an image URL that it looks up in PinCache.cache.
 */
package app.map3

import android.graphics.Bitmap

data class MapPinFallback(
    val zoom: Double,
    val imageUrl: String,
) {
    fun cachedBitmap(): Bitmap? = if (imageUrl.isEmpty()) null else PinCache.cache[imageUrl]
}
