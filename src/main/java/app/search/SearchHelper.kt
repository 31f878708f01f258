/*
 * Turns the callback into a coroutine: it suspends until fetchImage calls back once, and passes a
 * null query on as an empty string. If no callback ever comes, it never resumes.
 */
package app.search

import android.graphics.Bitmap
import app.map3.GeoSearch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Suspending form of GeoSearch.fetchImage: waits for the image fetched from the URL given as query, or null. */
object SearchHelper {
    @JvmStatic
    suspend fun search(query: String?): Bitmap? = suspendCoroutine { continuation ->
        GeoSearch.fetchImage(query ?: "") { bitmap -> continuation.resume(bitmap) }
    }
}
