/*
 * Derives, from zoom and scale, the sizes and buffers used to test marker overlap: the pin circle
 * size, the card's right edge and vertical centre, zoom-scaled buffers, and card rectangles built
 * by CardRectFactory. The companion constants read the base pin size from GeoSearch.lock and the
 * default card size once, when the class is first loaded. Each derived value is fixed at
 * construction except the bounds rectangle, which is built on the first getBounds call and reused
 * after that.
 */
package app.map.model

import android.graphics.RectF
import app.charging.CardRectFactory
import app.map3.GeoSearch

class MarkerOverlapParameters {
    companion object {
        /**
         * Read once at class initialisation, so every instance uses that value.
         */
        @JvmField
        val sizeScale: Float = GeoSearch.lock.pinSizes.baseSize

        @JvmField
        val defaultCardSize: CardSize = CardSize.DEFAULT
    }

    @JvmField
    var cachedRect: RectF? = null
    @JvmField
    val scale: Float
    @JvmField
    val force: Boolean
    @JvmField
    val circleSize: Float
    @JvmField
    val thresholdZoom: Float
    @JvmField
    val horizontalDynamicBuffer: Float
    @JvmField
    val verticalDynamicBuffer: Float
    @JvmField
    val rightBoundaryX: Float
    @JvmField
    val midY: Float
    @JvmField
    val geometry: MarkerGeometry
    @JvmField
    val cardHorizontalBuffer: Float
    @JvmField
    val cardVerticalBuffer: Float

    /**
     * Shorthand that uses the default card size, card scale 1 and a pin size equal to the circle
     * size the main constructor computes.
     */
    constructor(zoom: Float, scale: Float, force: Boolean) :
        this(zoom, scale, force, CardSize.DEFAULT, 1f, sizeScale * scale)

    constructor(zoom: Float, scale: Float, force: Boolean, cardSize: CardSize, cardScale: Float, pinSize: Float) {
        val circle = sizeScale * scale
        val rightX = defaultCardSize.width + circle
        val cardHeight = defaultCardSize.height
        // Centres the card vertically against the taller of pin circle and card: with circle 40
        // and card height 30, midY = 15 + 5 = 20; when the card is taller, midY is just half the
        // card height.
        this.midY = cardHeight / 2f + (Math.max(circle, cardHeight) - cardHeight) / 2f
        this.geometry = CardRectFactory.computeCardRects(pinSize, cardSize, cardScale)
        val zoomFactor = zoom / 11f
        // The stored scale is double the argument, while circleSize is computed from the argument
        // itself.
        this.scale = scale * 2f
        this.force = force
        this.circleSize = circle
        this.thresholdZoom = 11f
        // Buffers grow linearly with zoom: at zoom 11 the horizontal buffer is 11 / 1.1 * 15 = 150
        // and the vertical one is 11 / 5.1 * 15 ≈ 32.4; the card buffers scale by zoom / 11, so at
        // zoom 11 they are 10 and 6 times cardScale.
        this.horizontalDynamicBuffer = zoom / 1.1f * 15f
        this.verticalDynamicBuffer = zoom / 5.1f * 15f
        this.rightBoundaryX = rightX
        this.cardHorizontalBuffer = 10f * cardScale * zoomFactor
        this.cardVerticalBuffer = cardScale * 6f * zoomFactor
    }

    fun getBounds(): RectF {
        var bounds = this.cachedRect
        if (bounds == null) {
            // The rectangle sits to the right of the pin circle, vertically centred on the taller
            // of circle and card, with bottom equal to top plus card height; the same RectF is
            // returned on each later call, so modifying it alters the cache.
            val maxHeight = Math.max(this.circleSize, defaultCardSize.height)
            val cardHeight = defaultCardSize.height
            bounds = RectF(
                this.circleSize,
                (maxHeight - cardHeight) / 2f,
                this.circleSize + defaultCardSize.width,
                (Math.max(this.circleSize, cardHeight) - cardHeight) / 2f + cardHeight
            )
            this.cachedRect = bounds
        }

        return bounds
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is MarkerOverlapParameters) {
            return false
        }

        // Float fields use compareTo, so NaN equals NaN; cachedRect is left out of equals and
        // hashCode, so a filled cache never changes equality.
        if (this.scale.compareTo(other.scale) != 0) {
            return false
        }

        if (this.force != other.force) {
            return false
        }

        if (this.circleSize.compareTo(other.circleSize) != 0) {
            return false
        }

        if (this.thresholdZoom.compareTo(other.thresholdZoom) != 0) {
            return false
        }

        if (this.horizontalDynamicBuffer.compareTo(other.horizontalDynamicBuffer) != 0) {
            return false
        }

        if (this.verticalDynamicBuffer.compareTo(other.verticalDynamicBuffer) != 0) {
            return false
        }

        if (this.rightBoundaryX.compareTo(other.rightBoundaryX) != 0) {
            return false
        }

        if (this.midY.compareTo(other.midY) != 0) {
            return false
        }

        if (this.geometry != other.geometry) {
            return false
        }

        if (this.cardHorizontalBuffer.compareTo(other.cardHorizontalBuffer) != 0) {
            return false
        }

        return this.cardVerticalBuffer.compareTo(other.cardVerticalBuffer) == 0
    }

    override fun hashCode(): Int {
        var result = this.scale.hashCode()
        result = result * 31 + this.force.hashCode()
        result = result * 31 + this.circleSize.hashCode()
        result = result * 31 + this.thresholdZoom.hashCode()
        result = result * 31 + this.horizontalDynamicBuffer.hashCode()
        result = result * 31 + this.verticalDynamicBuffer.hashCode()
        result = result * 31 + this.rightBoundaryX.hashCode()
        result = result * 31 + this.midY.hashCode()
        result = result * 31 + this.geometry.hashCode()
        result = result * 31 + this.cardHorizontalBuffer.hashCode()
        return result * 31 + this.cardVerticalBuffer.hashCode()
    }

    override fun toString(): String {
        return "MarkerOverlapParameters(scale=" + this.scale + ", force=" + this.force + ", circleSize=" + this.circleSize + ", thresholdZoom=" + this.thresholdZoom + ", horizontalDynamicBuffer=" + this.horizontalDynamicBuffer + ", verticalDynamicBuffer=" + this.verticalDynamicBuffer + ", rightBoundaryX=" + this.rightBoundaryX + ", midY=" + this.midY + ", geometry=" + this.geometry + ", cardHorizontalBuffer=" + this.cardHorizontalBuffer + ", cardVerticalBuffer=" + this.cardVerticalBuffer + ")"
    }
}
