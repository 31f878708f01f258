package app.map3

import android.graphics.PointF
import com.yandex.runtime.image.ImageProvider

/** Image provider and anchor for a marker placemark. */
data class MarkerIcon(
    val provider: ImageProvider,
    val anchor: PointF,
    val bytes: Int
) {
    companion object {
        /**
         * Anchor fractions of the image size, so this is the image centre.
         */
        val DEFAULT_ANCHOR = PointF(0.5f, 0.5f)
    }
}
