/*
 * Rendered marker bitmap with its anchor; loadIcon uses only the bitmap.
 */
package app.map3

import android.graphics.Bitmap
import android.graphics.PointF

data class RenderedMarker(
    val bitmap: Bitmap,
    val anchor: PointF
)
