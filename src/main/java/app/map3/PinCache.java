/*
 * Shared thread-safe map from string keys to bitmaps.
 */
package app.map3;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PinCache {
    public static final ConcurrentHashMap<String, Bitmap> cache = new ConcurrentHashMap<>();
}
