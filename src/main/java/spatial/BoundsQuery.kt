/*
 * contains is inclusive on every edge and needs bottomLeft to be south-west of topRight; a box
 * whose west longitude exceeds its east longitude contains nothing.
 */
package spatial

import app.bridge.GeoPoint

/** A rectangular map region given by its top-right and bottom-left corners. */
class BoundsQuery(
    @JvmField val precision: Int,
    @JvmField val topRight: GeoPoint,
    @JvmField val bottomLeft: GeoPoint
) {
    /**
     * The two-argument form sets precision to 0.
     */
    constructor(topRight: GeoPoint, bottomLeft: GeoPoint) : this(0, topRight, bottomLeft)

    fun contains(point: GeoPoint): Boolean =
        point.latitude <= topRight.latitude && point.latitude >= bottomLeft.latitude &&
            point.longitude <= topRight.longitude && point.longitude >= bottomLeft.longitude
}
