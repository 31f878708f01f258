package app.map3

import android.graphics.Bitmap
import app.bridge.MainThreadTask

/** Cache the loaded bitmap under its url and run the callback. */
internal suspend fun storeBitmap(bitmap: Bitmap?, url: String, onLoaded: MainThreadTask) {
    // A failed load caches nothing, but the callback still runs.
    if (bitmap != null) PinBitmaps.cache[url] = bitmap
    onLoaded()
}
