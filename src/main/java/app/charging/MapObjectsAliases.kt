/*
 * Maps the names the marker code calls onto members that YandexMapView, AddressPoint, SmallAddress
 * and MarkerIconFactory declare. Every alias is a pure forwarder with no state of its own. Several
 * aliases share one target, and the target, not the alias name, decides the behaviour: flag reads
 * and writes isLoaded, zIndex returns getIconSize, and hubIconSize returns alphaForZoom.
 */
package app.charging

import app.bridge.YandexMapView
import app.map.model.AddressPoint
import app.map.model.CardSize
import app.map.model.MarkerGeometry
import app.map.model.SmallAddress
import app.map3.MarkerIcon
import app.map3.RenderedMarker
import app.overlay.MarkerIconFactory

// Names the marker passes (MapObjectsKt, MapLayerUtils) use for members declared elsewhere.

internal val YandexMapView.hubVM get() = hub
/**
 * hubVM and hubState both return hub, and layerFactory and factories both return layers, so each
 * pair gives the same object.
 */
internal val YandexMapView.hubState get() = hub
internal val YandexMapView.layerFactory get() = layers
internal val YandexMapView.factories get() = layers
internal val YandexMapView.hubZoomThreshold get() = clusterZoom
internal val YandexMapView.tapListener get() = objectTapHandler

internal val AddressPoint.hubId: Int get() = entityId
/** Card allowed beside the hub pin. */
internal var AddressPoint.flag: Boolean
    get() = isLoaded
    set(value) { isLoaded = value }
/** Card drawn on the left of the hub pin. */
internal var AddressPoint.visible: Boolean
    get() = isVisible
    set(value) { isVisible = value }
internal val AddressPoint.locations: List<SmallAddress> get() = addresses
/** The address whose z-order the hub takes. */
internal fun AddressPoint.getSize(): SmallAddress? = findPrimaryAddress()
/** The hub's address that belongs to a sticky group; the overlay pins it to the screen edge. */
internal fun AddressPoint.getInfo(): SmallAddress? = addresses.firstOrNull { it.isInAnyGroup() }

/**
 * These setters write straight through to the address object, so every holder of the same
 * SmallAddress sees the change.
 */
internal var SmallAddress.visibleFlag: Boolean
    get() = canShowOverlap
    set(value) { canShowOverlap = value }
internal var SmallAddress.selectedFlag: Boolean
    get() = helperOnLeft
    set(value) { helperOnLeft = value }
internal var SmallAddress.halo: Boolean
    get() = debugShedHalo
    set(value) { debugShedHalo = value }
/**
 * Passes the three arguments to getIconSize unchanged and returns its result.
 */
internal fun SmallAddress.zIndex(isSelected: Boolean, position: Int?, isReady: Boolean): Float =
    getIconSize(isSelected, position, isReady)
internal fun SmallAddress.toUserData(): Map<String, Any?> = toMap()
internal fun SmallAddress.isPinned(): Boolean = isInAnyGroup()

/**
 * The location aliases and the hub aliases below come in matching pairs, one for a SmallAddress
 * and one for an AddressPoint: size, geometry, shape, scale, icon and rendered bitmap.
 */
internal fun MarkerIconFactory.locationIconSize(model: SmallAddress, zoom: Int): Float = scaleForZoom(model, zoom)
internal fun MarkerIconFactory.locationGeometry(model: SmallAddress, f: Float, f2: Float): MarkerGeometry = getPlacemarkAnchor(model, f, f2)
internal fun MarkerIconFactory.locationShape(model: SmallAddress): CardSize = getPlacemarkSize(model)
internal fun MarkerIconFactory.locationIconScale(model: SmallAddress, f: Float): Float = computeScale(model, f)
internal fun MarkerIconFactory.locationIcon(model: SmallAddress, f: Float): MarkerIcon = getPlacemarkImage(model, f)
internal fun MarkerIconFactory.renderLocationIcon(model: SmallAddress, f: Float, isCluster: Boolean): RenderedMarker = getPlacemarkBitmap(model, f, isCluster)
internal fun MarkerIconFactory.hubIconSize(group: AddressPoint, zoom: Int): Float = alphaForZoom(group, zoom)
internal fun MarkerIconFactory.hubGeometry(group: AddressPoint, f: Float, f2: Float): MarkerGeometry = getClusterAnchor(group, f, f2)
internal fun MarkerIconFactory.hubShape(group: AddressPoint): CardSize = getClusterSize(group)
/**
 * Unlike the other hub aliases, this one calls a companion function of MarkerIconFactory, so the
 * receiver instance is not used.
 */
internal fun MarkerIconFactory.hubIconScale(group: AddressPoint, f: Float): Float = MarkerIconFactory.computeClusterScale(group, f)
internal fun MarkerIconFactory.hubIcon(group: AddressPoint, f: Float): MarkerIcon = getClusterImage(group, f)
internal fun MarkerIconFactory.renderHubIcon(group: AddressPoint, f: Float, isCluster: Boolean): RenderedMarker = getClusterBitmap(group, f, isCluster)
