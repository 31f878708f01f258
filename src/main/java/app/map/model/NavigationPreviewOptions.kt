/*
 * Bundles the inputs for a route preview: route points, location id lists, through-route lists, a
 * sizing switch and a scale height. Equality and hash cover all seven fields, and toPoints turns
 * raw [longitude, latitude] pairs into GeoPoints for the routes list.
 */
package app.map.model

import app.bridge.GeoPoint

class NavigationPreviewOptions(
    @JvmField val routes: ArrayList<GeoPoint>,
    @JvmField val locationIds: List<*>,
    @JvmField val nearestLocationIds: List<*>,
    @JvmField val throughRoutes: List<*>,
    @JvmField val alternativeThroughRoutes: List<*>,
    @JvmField val disableSizing: Boolean,
    @JvmField val scaleHeight: Double
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is NavigationPreviewOptions) {
            return false
        }

        // scaleHeight uses compareTo, so NaN matches NaN; the lists compare element by element.
        return this.routes == other.routes && this.locationIds == other.locationIds && this.nearestLocationIds == other.nearestLocationIds && this.throughRoutes == other.throughRoutes && this.alternativeThroughRoutes == other.alternativeThroughRoutes && this.disableSizing == other.disableSizing && this.scaleHeight.compareTo(other.scaleHeight) == 0
    }

    override fun hashCode(): Int {
        var result = this.routes.hashCode()
        result = result * 31 + this.locationIds.hashCode()
        result = result * 31 + this.nearestLocationIds.hashCode()
        result = result * 31 + this.throughRoutes.hashCode()
        result = result * 31 + this.alternativeThroughRoutes.hashCode()
        result = result * 31 + this.disableSizing.hashCode()
        return result * 31 + this.scaleHeight.hashCode()
    }

    override fun toString(): String {
        return "NavigationPreviewOptions(routes=" + this.routes + ", locationIds=" + this.locationIds + ", nearestLocationIds=" + this.nearestLocationIds + ", throught=" + this.throughRoutes + ", alternativeThrought=" + this.alternativeThroughRoutes + ", disableSizing=" + this.disableSizing + ", scaleHeight=" + this.scaleHeight + ")"
    }

    companion object {
        // Each entry is a [longitude, latitude] pair.
        @JvmStatic
        fun toPoints(arr: List<*>): ArrayList<GeoPoint> {
            // Each item must be a List whose first two entries are numbers, or a
            // ClassCastException or IndexOutOfBoundsException is thrown; [30.0, 50.0] becomes
            // GeoPoint(50.0, 30.0), with the order swapped.
            val points = ArrayList<GeoPoint>(arr.size)
            for (item in arr) {
                val pair = item as List<*>
                points.add(
                    GeoPoint(
                        (pair[1] as Number).toDouble(),
                        (pair[0] as Number).toDouble()
                    )
                )
            }

            return points
        }
    }
}
