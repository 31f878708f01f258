/*
 * Places a point of interest on the map by id and position through Identifiable and HasPosition.
 * The point comes from latitude and longitude, not from coords, which takes part only in equality,
 * hash and toString.
 */
package app.map.model

import app.bridge.GeoPoint
import mapdata.HasPosition
import mapdata.Identifiable

class PoiService(
    @JvmField val poiId: Int,
    @JvmField val coords: List<*>,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double
) : HasPosition, Identifiable {
    /**
     * Mutable, yet included in equals and hashCode, so changing it changes the instance's hash.
     */
    @JvmField
    var canShowOverlap: Boolean = false

    override val id: Int get() {
        return this.poiId
    }

    override fun getPoint(): GeoPoint {
        return GeoPoint(this.latitude, this.longitude)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PoiService) {
            return false
        }

        if (this.poiId != other.poiId) {
            return false
        }
        if (this.coords != other.coords) {
            return false
        }
        // compareTo keeps NaN equal to NaN and 0.0 distinct from -0.0.
        if (this.latitude.compareTo(other.latitude) != 0) {
            return false
        }
        if (this.longitude.compareTo(other.longitude) != 0) {
            return false
        }
        return this.canShowOverlap == other.canShowOverlap
    }

    override fun hashCode(): Int {
        return (((this.poiId.hashCode() * 31 + this.coords.hashCode()) * 31 + this.latitude.hashCode()) * 31 + this.longitude.hashCode()) * 31 + this.canShowOverlap.hashCode()
    }

    override fun toString(): String {
        return "PoiService(id=" + this.poiId + ", coords=" + this.coords + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", canShowOverlap=" + this.canShowOverlap + ")"
    }
}
