package app.map3

import app.image.Map3ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Load the pin bitmap and hand it to the main thread. */
internal suspend fun loadBitmap(url: String, onLoaded: () -> Unit) {
    val bitmap = Map3ImageLoader.fetchBitmap(url)
    // Caching and the callback run on the main thread; only the fetch runs in the caller's
    // context.
    withContext(Dispatchers.Main) { storeBitmap(bitmap, url, onLoaded) }
}
