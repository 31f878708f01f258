/*
 * Regular and premium pin scales for one zoom bucket, bounded by zoomMax.
 */
package app.map3

data class MapPinBucket(
    @JvmField val zoomMax: Int,
    @JvmField val regular: MapPinScale,
    @JvmField val premium: MapPinScale,
)
