/*
 * Bundles a base pin size, a list of zoom buckets and the pin modifiers, and supplies one default
 * set. The default buckets ascend by zoomMax, and regular and premium pins get identical scales in
 * each.
 */
package app.map3

// Default pin sizes: base size 30 and five zoom buckets.
data class MapPinSizes(
    val baseSize: Float,
    @JvmField val buckets: List<MapPinBucket>,
    val modifiers: MapPinModifiers,
) {
    companion object {
        /**
         * The zoomMax values run 5, 8, 12, 16 and 99, and the two scale floats grow with zoom,
         * from 0.03 and 0.05 up to 1.2 and 1.7.
         */
        val DEFAULT = MapPinSizes(
            baseSize = 30f,
            buckets  = listOf(
                MapPinBucket(zoomMax = 5, regular = MapPinScale(0.03f, 0.05f), premium = MapPinScale(0.03f, 0.05f)),
                MapPinBucket(zoomMax = 8, regular = MapPinScale(0.1f,  0.1f ), premium = MapPinScale(0.1f, 0.1f )),
                MapPinBucket(zoomMax =12, regular = MapPinScale(0.5f,  0.9f ), premium = MapPinScale(0.5f, 0.9f )),
                MapPinBucket(zoomMax =16, regular = MapPinScale(1.0f,  1.4f ), premium = MapPinScale(1.0f, 1.4f )),
                MapPinBucket(zoomMax =99, regular = MapPinScale(1.2f,  1.7f ), premium = MapPinScale(1.2f, 1.7f )),
            ),
            modifiers = MapPinModifiers.DEFAULT,
        )
    }
}
