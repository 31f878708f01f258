package app.search

import android.graphics.Bitmap
import app.map3.GeoSearch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Suspending form of GeoSearch.search: waits for the image found for the query, or null. */
object SearchHelper {
    @JvmStatic
    suspend fun search(query: String?): Bitmap? = suspendCoroutine { continuation ->
        GeoSearch.search(query ?: "") { bitmap -> continuation.resume(bitmap) }
    }
}
