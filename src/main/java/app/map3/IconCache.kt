/*
 * Three caches share one eviction path. The two LRU maps hold at most 512 entries each, while
 * providers has no size cap and loses keys only through evict or removeEntriesMatching. For
 * example, with tokens [a, b], evict drops the keys a_1 and b_2, but removeEntriesMatching drops
 * only keys holding both, such as a_b.
 */
package app.map3

import com.yandex.runtime.image.ImageProvider

/**
 * Memory cache of the drawn marker images, keyed by strings that hold every input that changes
 * the pixels. Keys are dropped by token when an icon they were drawn with changes.
 */
object IconCache {
    /** Placemark icons (image provider, anchor, size). */
    @JvmField
    val iconInfoCache = LruMap<MarkerIcon>(512)

    /** Rendered bitmaps with their anchors. */
    @JvmField
    val bitmapInfoCache = LruMap<RenderedMarker>(512)

    /** Image providers drawn once and reused (hotel price labels). */
    @JvmField
    val providers = HashMap<String, ImageProvider>()

    @JvmStatic
    fun getIconInfo(key: String): MarkerIcon? = iconInfoCache[key]

    @JvmStatic
    fun getBitmapInfo(key: String): RenderedMarker? = bitmapInfoCache[key]

    @JvmStatic
    fun putBitmapInfo(value: RenderedMarker, key: String) {
        bitmapInfoCache[key] = value
    }

    /** Drops every key that contains any of the tokens. */
    @JvmStatic
    fun evict(tokens: List<String>) = removeKeys { key -> tokens.any { key.contains(it) } }

    /** Drops every key that contains all of the tokens. */
    @JvmStatic
    fun removeEntriesMatching(tokens: List<String>) = removeKeys { key -> tokens.all { key.contains(it) } }

    /**
     * Synchronized on IconCache, so two removal passes don't interleave.
     */
    @Synchronized
    private fun removeKeys(match: (String) -> Boolean) {
        // removeAll on the keys view removes the matching entries from the map itself.
        iconInfoCache.keys.removeAll(match)
        bitmapInfoCache.keys.removeAll(match)
        providers.keys.removeAll(match)
    }

    /** A map that drops its least recently used key once it holds more than maxEntries. */
    class LruMap<V>(private val maxEntries: Int) : LinkedHashMap<String, V>(16, 0.75f, true) {
        /**
         * With access order on, get moves a key to the newest end. When the 513th key is put, the
         * least recently used one is dropped.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, V>?): Boolean = size > maxEntries

        fun evictAll() = clear()
    }
}
