/*
 * Maps the names the pin factory uses onto members of MapState, SmallAddress, AddressPoint,
 * CardRectFactory, CardPainter and LineItem. Each alias forwards to a single existing member and
 * adds no logic of its own. The IconSource and PinFallbacks wrappers are built anew on every read
 * of iconSource or pinFallbacks, so they keep no state between reads.
 */
package app.overlay

import app.bridge.GeoPoint
import app.charging.CardRectFactory
import app.map.model.AddressPoint
import app.map.model.CardSize
import app.map.model.ConnectorFilterItem
import app.map.model.MarkerGeometry
import app.map.model.SmallAddress
import app.map3.MapCompanyIcon
import app.map3.MapPinFallback
import app.map3.MapPinSizes
import app.map3.MapState
import app.map3.companyIcon
import theme.Palette

// Names the pin factory uses for members declared elsewhere.

internal val MapState.sizes: MapPinSizes get() = pinSizes

/** Company icons: the icon a location is drawn with, and whether it has one (a premium pin). */
internal class IconSource(private val state: MapState) {
    fun iconFor(model: SmallAddress): MapCompanyIcon? = state.companyIcon(model)
    /**
     * A location counts as a hub exactly when companyIcon returns an icon for it. The icon is
     * looked up again on each call.
     */
    fun isHub(model: SmallAddress): Boolean = iconFor(model) != null
}
internal val MapState.iconSource: IconSource get() = IconSource(this)

/** The custom location pin drawn below its zoom. */
internal class PinFallbacks(val fallback: MapPinFallback?)
/**
 * Only pinSettings.locations is wrapped, and fallback is null when that setting is null.
 */
internal val MapState.pinFallbacks: PinFallbacks get() = PinFallbacks(pinSettings.locations)
/**
 * Every read of bytes calls cachedBitmap again.
 */
internal val MapPinFallback.bytes get() = cachedBitmap()
/** Card title suffix of a company icon; the icon config holds none. */
internal val MapCompanyIcon.bytes: String? get() = null

internal val ConnectorFilterItem.id: Int get() = connectorId

internal val SmallAddress.firstMetric: Int get() = firstStat
internal val SmallAddress.secondMetric: Int get() = secondStat
internal val SmallAddress.thirdMetric: Int get() = thirdStat
internal val SmallAddress.labelOnLeft: Boolean get() = helperOnLeft

internal val AddressPoint.primaryType: String get() = getPrimaryType()
/**
 * primaryTypeDummy returns getColor().
 */
internal val AddressPoint.primaryTypeDummy: Int get() = getColor()
internal val AddressPoint.hasOccupiedConnectors: Boolean get() = hasAddressWithSizes()
/**
 * On an AddressPoint, labelOnLeft reads isVisible. On a SmallAddress it reads helperOnLeft
 * instead.
 */
internal val AddressPoint.labelOnLeft: Boolean get() = isVisible

/**
 * The arguments pass through unchanged and in the same order that computeCardRects takes them.
 */
internal fun CardRectFactory.compute(baseSize: Float, cardSize: CardSize, density: Float): MarkerGeometry =
    computeCardRects(baseSize, cardSize, density)

internal fun CardPainter.formatDistance(point: GeoPoint?, latitude: Double, longitude: Double): String =
    distanceText(point, latitude, longitude)

/**
 * All ten arguments keep their order when passed to createLine, so the two Boolean pairs must not
 * be swapped at call sites.
 */
internal fun CardPainter.createRow(
    name: String, power: String, quantity: Int, freeCount: Int, offlineCount: Int,
    noData: Boolean, noStatus: Boolean, palette: Palette, dot: Boolean, indented: Boolean
): LineItem = createLine(name, power, quantity, freeCount, offlineCount, noData, noStatus, palette, dot, indented)

/** A card row, as the pin factory names it. */
typealias CardRow = LineItem
internal val LineItem.label: String get() = name
internal val LineItem.powerText: String get() = power
internal val LineItem.statusText: String get() = status
