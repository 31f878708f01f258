/*
 * Runs IconCache2.fetchBitmap and keeps the last non-null bitmap its callback delivers before the
 * call returns.
 */
package app.image

import android.graphics.Bitmap
import app.map3.IconCache2

/** Blocking image fetch through IconCache2: the freshest bitmap it reports (network over disk), or null. */
object Map3ImageLoader {
    fun fetchBitmap(url: String): Bitmap? {
        var result: Bitmap? = null
        IconCache2.fetchBitmap(url) { bitmap -> if (bitmap != null) result = bitmap }
        return result
    }
}
