/*
 * roundToInt rounds halves up, so 2.5f gives 3 and -2.5f gives -2.
 */
package app.util

import kotlin.math.roundToInt

object DimensionUtils {
    /** Rounds an already density-scaled size to whole pixels. */
    fun dpToPx(value: Float): Int = value.roundToInt()
}
