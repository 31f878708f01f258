/*
 * Scales a ready bitmap into a MarkerIcon and stores it in IconCache's icon map, so repeated
 * requests for the same key and scale share one icon.
 */
package app.charging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import app.map3.IconCache
import app.map3.MarkerIcon
import com.yandex.runtime.image.ImageProvider
import kotlin.math.max
import kotlin.math.roundToInt

/** Marker icons made from a ready pin bitmap (the custom fallback pins of the pin settings). */
object ImageFactory {
    /**
     * The bitmap scaled by [scale], anchored at its bottom centre, cached under [key] and the
     * scale. The family token of [key] lets IconCache.evict drop it.
     */
    fun create(bitmap: Bitmap, scale: Float, key: String, context: Context): MarkerIcon {
        // For example, key pin at scale 1.5 is stored as pin_1.5; another scale makes a separate
        // entry.
        val cacheKey = "${key}_$scale"
        IconCache.getIconInfo(cacheKey)?.let { return it }
        // Rounded, with a floor of 1 pixel so a tiny scale never asks createScaledBitmap for a
        // zero size.
        val w = max(1, (bitmap.width * scale).roundToInt())
        val h = max(1, (bitmap.height * scale).roundToInt())
        // At an unchanged size the source bitmap itself is used, not a copy.
        val scaled = if (w == bitmap.width && h == bitmap.height) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
        scaled.density = context.resources.displayMetrics.densityDpi
        val icon = MarkerIcon(ImageProvider.fromBitmap(scaled), PointF(0.5f, 1.0f), scaled.allocationByteCount)
        IconCache.iconInfoCache[cacheKey] = icon
        return icon
    }
}
