package app.cache

/** A cached value with the stamp it was computed under; a changed stamp makes it stale. */
class CacheEntry<T>(
    @JvmField val stamp: Int,
    @JvmField val value: T
)
