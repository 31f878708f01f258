/*
 * Tracks a moving promotional car on a Yandex MapKit map, with a fixed identity and look (id,
 * name, hex, image url, sizes) plus a position, course and speed that updatePosition overwrites.
 * The render state, namely icon, image key, highlight, label and two placemarks, is set from
 * outside and left out of equals, hashCode and toString. The moving fields are included in them,
 * so each position update changes the hash.
 */
package app.map.model

import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider

class PromoCar(
    @JvmField val promoId: Int,
    @JvmField val name: String,
    @JvmField val hex: String,
    @JvmField val imageUrl: String,
    @JvmField var latitude: Double,
    @JvmField var longitude: Double,
    @JvmField var course: Double,
    @JvmField var speed: Double,
    @JvmField val removeWhiteBackground: Boolean,
    @JvmField val sizes: List<*>
) {
    @JvmField
    var icon: ImageProvider? = null
    @JvmField
    var imageUrlKey: String? = null
    @JvmField
    var isHighlighted: Boolean = false
    @JvmField
    var label: String? = null
    /**
     * A second placemark kept alongside placemark; this class only stores both references.
     */
    @JvmField
    var overlayPlacemark: PlacemarkMapObject? = null
    @JvmField
    var placemark: PlacemarkMapObject? = null

    /**
     * Position is always replaced, while a null course or speed leaves the last stored value in
     * place, so a fix without heading or speed keeps the previous one.
     */
    fun updatePosition(latitude: Double, longitude: Double, course: Double?, speed: Double?) {
        this.latitude = latitude
        this.longitude = longitude
        if (course != null) {
            this.course = course
        }

        if (speed != null) {
            this.speed = speed
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PromoCar) {
            return false
        }

        if (this.promoId != other.promoId) {
            return false
        }

        if (this.name != other.name) {
            return false
        }

        if (this.hex != other.hex) {
            return false
        }

        if (this.imageUrl != other.imageUrl) {
            return false
        }

        // compareTo on doubles treats NaN as equal to itself and 0.0 and -0.0 as different.
        if (this.latitude.compareTo(other.latitude) != 0) {
            return false
        }

        if (this.longitude.compareTo(other.longitude) != 0) {
            return false
        }

        if (this.course.compareTo(other.course) != 0) {
            return false
        }

        if (this.speed.compareTo(other.speed) != 0) {
            return false
        }

        if (this.removeWhiteBackground != other.removeWhiteBackground) {
            return false
        }

        return this.sizes == other.sizes
    }

    override fun hashCode(): Int {
        var result = this.promoId.hashCode()
        result = result * 31 + this.name.hashCode()
        result = result * 31 + this.hex.hashCode()
        result = result * 31 + this.imageUrl.hashCode()
        result = result * 31 + this.latitude.hashCode()
        result = result * 31 + this.longitude.hashCode()
        result = result * 31 + this.course.hashCode()
        result = result * 31 + this.speed.hashCode()
        result = result * 31 + this.removeWhiteBackground.hashCode()
        return result * 31 + this.sizes.hashCode()
    }

    override fun toString(): String {
        return "PromoCar(id=" + this.promoId + ", name=" + this.name + ", hex=" + this.hex + ", imageUrl=" + this.imageUrl + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", course=" + this.course + ", speed=" + this.speed + ", imageRemoveWhiteBg=" + this.removeWhiteBackground + ", sizes=" + this.sizes + ")"
    }
}
