package app.map3

import com.yandex.runtime.image.ImageProvider

/**
 * Memory cache of the drawn marker images, keyed by strings that hold every input that changes
 * the pixels. Keys are dropped by token when an icon they were drawn with changes.
 */
object IconCache {
    /** Placemark icons (image provider, anchor, size). */
    @JvmField
    val scaled = LruMap<MarkerIcon>(512)

    /** Rendered bitmaps with their anchors. */
    @JvmField
    val base = LruMap<RenderedMarker>(512)

    /** Image providers drawn once and reused (hotel price labels). */
    @JvmField
    val providers = HashMap<String, ImageProvider>()

    @JvmField
    val iconInfoCache = scaled

    @JvmStatic
    fun getIconInfo(key: String): MarkerIcon? = scaled[key]

    @JvmStatic
    fun getBitmapInfo(key: String): RenderedMarker? = base[key]

    @JvmStatic
    fun putBitmapInfo(value: RenderedMarker, key: String) {
        base[key] = value
    }

    /** Drops every key that contains any of the tokens. */
    @JvmStatic
    fun evict(tokens: List<String>) = removeKeys { key -> tokens.any { key.contains(it) } }

    /** Drops every key that contains all of the tokens. */
    @JvmStatic
    fun removeEntriesMatching(tokens: List<String>) = removeKeys { key -> tokens.all { key.contains(it) } }

    @Synchronized
    private fun removeKeys(match: (String) -> Boolean) {
        scaled.keys.removeAll(match)
        base.keys.removeAll(match)
        providers.keys.removeAll(match)
    }

    /** A map that drops its least recently used key once it holds more than maxEntries. */
    class LruMap<V>(private val maxEntries: Int) : LinkedHashMap<String, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, V>?): Boolean = size > maxEntries

        fun evictAll() = clear()
    }
}
