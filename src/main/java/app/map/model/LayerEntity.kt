/*
 * Holds one map layer object with its position, display texts, icon, link and optional
 * zoom-dependent sizing, and exposes its id and point through Identifiable and HasPosition.
 * Equality, hash and toString cover every constructor field plus the mutable canShowOverlap flag.
 */
package app.map.model

import app.bridge.GeoPoint
import mapdata.HasPosition
import mapdata.Identifiable

class LayerEntity(
    @JvmField val entityId: Int,
    @JvmField val layerId: Int,
    @JvmField val title: String,
    @JvmField val description: String,
    @JvmField val iconUrl: String,
    @JvmField val url: String,
    @JvmField val isPremium: Boolean,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val sizes: List<*>,
    @JvmField val zoomSizes: List<*>?,
    @JvmField val zoomEnabled: Double?,
    @JvmField val zoomMax: Double?
) : HasPosition, Identifiable {
    /**
     * Part of equals and hashCode, so changing it changes the hash of an instance already stored
     * in a hash-based collection.
     */
    @JvmField
    var canShowOverlap: Boolean = false

    override val id: Int get() {
        return this.entityId
    }

    override fun getPoint(): GeoPoint {
        // Built from the separate latitude and longitude fields, latitude first.
        return GeoPoint(this.latitude, this.longitude)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is LayerEntity) {
            return false
        }
        // Doubles are compared with compareTo, which treats NaN as equal to NaN and 0.0 as
        // different from -0.0, unlike ==; lists compare element by element, and the nullable zoom
        // fields are equal when both are null.
        return this.entityId == other.entityId && this.layerId == other.layerId && this.title == other.title && this.description == other.description && this.iconUrl == other.iconUrl && this.url == other.url && this.isPremium == other.isPremium && this.latitude.compareTo(other.latitude) == 0 && this.longitude.compareTo(other.longitude) == 0 && this.sizes == other.sizes && this.zoomSizes == other.zoomSizes && this.zoomEnabled == other.zoomEnabled && this.zoomMax == other.zoomMax && this.canShowOverlap == other.canShowOverlap
    }

    override fun hashCode(): Int {
        var result = this.entityId.hashCode()
        result = result * 31 + this.layerId.hashCode()
        result = result * 31 + this.title.hashCode()
        result = result * 31 + this.description.hashCode()
        result = result * 31 + this.iconUrl.hashCode()
        result = result * 31 + this.url.hashCode()
        result = result * 31 + this.isPremium.hashCode()
        result = result * 31 + this.latitude.hashCode()
        result = result * 31 + this.longitude.hashCode()
        result = result * 31 + this.sizes.hashCode()
        // A null zoom field contributes 0, matching equals, where two nulls are equal.
        result = result * 31 + (this.zoomSizes?.hashCode() ?: 0)
        result = result * 31 + (this.zoomEnabled?.hashCode() ?: 0)
        result = result * 31 + (this.zoomMax?.hashCode() ?: 0)
        return result * 31 + this.canShowOverlap.hashCode()
    }

    override fun toString(): String {
        return "LayerEntity(id=" + this.entityId + ", layerId=" + this.layerId + ", title=" + this.title + ", description=" + this.description + ", iconUrl=" + this.iconUrl + ", url=" + this.url + ", isPremium=" + this.isPremium + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", sizes=" + this.sizes + ", zoomSizes=" + this.zoomSizes + ", zoomEnabled=" + this.zoomEnabled + ", zoomMax=" + this.zoomMax + ", canShowOverlap=" + this.canShowOverlap + ")"
    }
}
