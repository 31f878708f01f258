/*
 * Fetches a promo car image synchronously through IconCache2 and can clear its near-white pixels.
 * The result is wrapped as a centre-anchored RenderedMarker at the screen's density.
 */
package app.map3

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import com.yandex.mapkit.mapview.MapView

/**
 * Loads a promo car image for MarkerLayer on its background thread. Blocks while downloading.
 */
object RenderBitmap {
    /** Channel values at or above this count as white when the background is removed. */
    private const val WHITE_THRESHOLD = 240

    fun renderMarker(imageUrl: String, sizes: List<*>, removeBg: Boolean, mapView: MapView): RenderedMarker? {
        var loaded: Bitmap? = null
        // fetchBitmap may call back twice (cached copy, then network); the last bitmap wins.
        IconCache2.fetchBitmap(imageUrl) { bmp -> if (bmp != null) loaded = bmp }
        // Null when no callback delivered a bitmap before fetchBitmap returned.
        val source = loaded ?: return null
        // A copy is made only when removing the background; otherwise the fetched bitmap itself is
        // returned and has its density changed.
        val bitmap = if (removeBg) removeWhiteBackground(source) else source
        bitmap.density = mapView.resources.displayMetrics.densityDpi
        return RenderedMarker(bitmap, PointF(0.5f, 0.5f))
    }

    /** Near-white pixels become transparent; the others are kept as they are. */
    private fun removeWhiteBackground(src: Bitmap): Bitmap {
        // Copying as ARGB_8888 gives the bitmap an alpha channel even if the source had none, so
        // pixels can be made transparent.
        val out = src.copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(out.width * out.height)
        out.getPixels(pixels, 0, out.width, 0, 0, out.width, out.height)
        for (i in pixels.indices) {
            val c = pixels[i]
            // For example, (245, 250, 241) becomes transparent, while (245, 239, 250) stays
            // because green is below 240. Alpha is not checked.
            if (Color.red(c) >= WHITE_THRESHOLD && Color.green(c) >= WHITE_THRESHOLD && Color.blue(c) >= WHITE_THRESHOLD) {
                pixels[i] = Color.TRANSPARENT
            }
        }
        out.setPixels(pixels, 0, out.width, 0, 0, out.width, out.height)
        return out
    }
}
