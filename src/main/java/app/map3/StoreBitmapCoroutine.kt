package app.map3

import android.graphics.Bitmap

/** Cache the loaded bitmap under its url and run the callback. */
internal suspend fun storeBitmap(bitmap: Bitmap?, url: String, onLoaded: () -> Unit) {
    // A failed load caches nothing, but the callback still runs.
    if (bitmap != null) PinCache.cache[url] = bitmap
    onLoaded()
}
