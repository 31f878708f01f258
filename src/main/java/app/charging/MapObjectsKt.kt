/*
 * Keeps the map's hub and location placemarks in step with the camera and the view model, with
 * buildRenderBatch supplying the screen geometry used for overlap checks. Each update pass first
 * drops placemarks that left the viewport or fall under the zoom threshold, while hubs with info
 * and pinned locations are handed to the marker overlay instead. It then picks the items to show
 * from an explicit id set, a spatial index query or the preview's nearest ids, and adds selected
 * ids back. Placed placemarks get their overlap flags re-resolved and their icons reapplied only
 * on change, and new items get a placemark, z-index, user data, icon and tap listener. Every
 * marker key has a type tag in the high 32 bits (1 location, 2 hub, 3 hotel) and the id in the low
 * 32.
 */
package app.charging

import android.graphics.PointF
import app.bridge.GeoPoint
import app.bridge.YandexMapView
import app.icons.ErrorHandler
import app.map.model.AddressPoint
import app.map.model.MapObjectEntry
import app.map.model.MarkerGeometry
import app.map.model.MarkerOverlapParameters
import app.map.model.SmallAddress
import app.map3.GeoSearch
import app.map3.companyIcon
import app.map3.MapScales
import app.map3.StickyMarkerData
import app.mapobjects.filterConcurrently
import spatial.BoundsQuery
import app.overlap.CollisionBatch
import app.overlay.MarkerIconFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/** Current integer zoom level from the map camera. */
fun YandexMapView.getZoomLevel(): Int =
    mapView.map.cameraPosition.zoom.toInt()

/** Rendering scale derived from the current zoom level. */
fun YandexMapView.getMarkerScale(): Float =
    MapScales.scaleForZoom(getZoomLevel(), false)

/**
 * Batch-compute screen positions and icon dimensions for all placed markers.
 * Skips computation when the marker scale is below 0.5 and no hub is active.
 */
internal fun YandexMapView.buildRenderBatch(
    scale: Float
): CollisionBatch {
    // These lists stay empty when the check below fails, so the returned batch then holds no
    // markers at all.
    var charging: List<PointF> = ArrayList()
    var activePoints: List<PointF> = ArrayList()
    val keys = ArrayList<Long>()
    val activeKeys = ArrayList<Long>()
    val chargingSizes = ArrayList<MarkerGeometry>()
    val activeSizes = ArrayList<MarkerGeometry>()

    // Below half scale the batch is skipped unless the hub view model is active; for example scale
    // 0.4 with isActive false returns six empty lists.
    if (scale >= 0.5f || hubVM.isActive) {
        val currentZoom = getZoomLevel()
        // Pixels per density-independent unit: a 480 dpi screen gives 480 / 160 = 3.0, which the
        // geometry builders use to size icon rectangles for this screen.
        val scaleFactor = context.resources.displayMetrics.densityDpi / 160f
        val allGeoPoints = ArrayList<GeoPoint>()
        val activeGeoPoints = ArrayList<GeoPoint>()

        // The lists are parallel: index i of the point list, keys and chargingSizes describe the
        // same marker, and likewise for the active trio, so every add must happen in all lists of
        // a trio together.
        for (smallAddressEntry in hubVM.locations.entries) {
            val smallAddr = smallAddressEntry.model
            val geoPoint = smallAddr.getPoint()
            // Tag 1 marks locations; masking keeps only the low 32 bits so a negative id cannot
            // spill into the tag. Example: id 7 gives 0x1_0000_0007 and id -1 gives 0x1_FFFF_FFFF.
            val key = (1L shl 32) or (smallAddr.id.toLong() and 0xFFFFFFFFL)
            val locationIcons = layerFactory.locationIcons as MarkerIconFactory
            val iconResult = locationIcons.locationGeometry(
                smallAddr,
                locationIcons.locationIconSize(smallAddr, currentZoom),
                scaleFactor
            )
            allGeoPoints.add(geoPoint)
            keys.add(key)
            chargingSizes.add(iconResult)
            // Locations whose isDeleted is set are also entered into the active trio, which
            // becomes the separate activePoints set of the batch.
            if (smallAddr.isDeleted) {
                activeGeoPoints.add(geoPoint)
                activeKeys.add(key)
                activeSizes.add(iconResult)
            }
        }

        // Hubs use tag 2, so a hub and a location with the same numeric id still get distinct
        // keys.
        for (addressPointEntry in hubVM.hubs.entries) {
            val addrPoint = addressPointEntry.model
            val geoPoint = addrPoint.getPoint()
            val key = (2L shl 32) or (addrPoint.hubId.toLong() and 0xFFFFFFFFL)
            val hubIcons = layerFactory.hubIcons as MarkerIconFactory
            val iconResult = hubIcons.hubGeometry(
                addrPoint,
                hubIcons.hubIconSize(addrPoint, currentZoom),
                scaleFactor
            )
            allGeoPoints.add(geoPoint)
            keys.add(key)
            chargingSizes.add(iconResult)
            // A hub joins the active trio when hasActiveAddress() is true.
            if (addrPoint.hasActiveAddress()) {
                activeGeoPoints.add(geoPoint)
                activeKeys.add(key)
                activeSizes.add(iconResult)
            }
        }

        // Hotels use tag 3 and are never put in the active trio; their geometry takes the marker
        // scale directly rather than a zoom-based icon size.
        for (poiEntry in hubVM.hotels.entries) {
            val poi = poiEntry.model
            allGeoPoints.add(poi.getPoint())
            keys.add((3L shl 32) or (poi.poiId.toLong() and 0xFFFFFFFFL))
            chargingSizes.add(
                layerFactory.hotelIcons.hotelGeometry(poi, scale, scaleFactor)
            )
        }

        // Points are projected in one batch call in the order of allGeoPoints, keeping the
        // resulting screen positions aligned with keys and chargingSizes.
        charging = MapGeometry.toScreenPoints(mapView.mapWindow, allGeoPoints).toMutableList()
        activePoints = MapGeometry.toScreenPoints(mapView.mapWindow, activeGeoPoints).toMutableList()
    }

    return CollisionBatch(
        charging, activePoints, keys, activeKeys, chargingSizes, activeSizes
    )
}

/**
 * Render hub placemarks onto the map.
 *
 *  1. Remove placemarks outside the visible region or hidden at the current zoom
 *  2. Collect the hubs to show
 *  3. Update overlap state and icons of existing placemarks
 *  4. Create placemarks for new hubs with icons and priority z-index
 */
internal suspend fun YandexMapView.updateHubMarkers(
    forceRedraw: Boolean,
    redrawId: Int? = null,
    skipExisting: Boolean = false,
    onlyIds: Set<Int>? = null
) {
    val visibleRegion = mapView.map.visibleRegion
    val map = mapView.map
    val mapObjects = map.mapObjects
    val frozenHubEntries = hubVM.hubs
    // Ids held by the selection are protected below: the removal pass skips them and they are
    // added back to the shown list.
    val deletedIds = hubVM.selection.ids
    // When a preview is set and the settings flag is off, only the preview's nearestLocationIds
    // are considered for display.
    val frozenSelectedEntry = hubVM.preview
    val markerScale = getMarkerScale()
    // Zoom stays a float here; comparisons truncate it with toInt(), so 10.9 counts as zoom 10.
    val camera = map.cameraPosition.zoom

    // The counter is cleared before the pass and set again by adjustCount once the final list size
    // is known.
    frozenHubEntries.count = 0

    // Remove placemarks outside the viewport or hidden at this zoom
    for (entry in frozenHubEntries.entries) {
        val placemark = entry.placemark
        val hub = entry.model
        if (hub.hubId in deletedIds) continue
        // Pinned hubs, like pinned locations, are never removed for being off-screen or for zoom.
        // Hubs with attached location info are drawn as sticky markers by the overlay
        val hubInfo = hub.getInfo()
        // Hubs with info skip the viewport and zoom checks below: they either leave the map when
        // the overlay reports them outside its radius, or get their sticky marker refreshed, and
        // in both cases the loop moves on.
        if (hubInfo != null) {
            val hubPos = hub.getPoint()
            // Only an explicit true counts as stale; with no overlay the safe call yields null,
            // which does not equal true, so the hub is kept.
            val isStale = markerOverlay?.isOutsideRadius(hubInfo.id, hubPos.toPoint()) == true
            if (isStale) {
                val stalePlacemark = entry.placemark
                if (stalePlacemark.isValid) {
                    // Removal errors are swallowed so one failing placemark does not abort the
                    // whole pass.
                    try { mapObjects.remove(stalePlacemark) } catch (_: Exception) {}
                }
                frozenHubEntries.removeById(hub.hubId)
                markerOverlay?.removeMarker(hubInfo.id)
            } else {
                val stickyInfo = hub.getInfo()
                if (stickyInfo != null) {
                    val fallbackPin = GeoSearch.lock.pinSettings.locations
                    val hasCompanyIcon = hub.locations.any { GeoSearch.lock.companyIcon(it) != null }
                    // The sticky marker is dropped instead of redrawn when a fallback pin bitmap
                    // is cached, the view model zoom is below the pin's zoom, and at least one of
                    // the hub's locations has a company icon.
                    if (fallbackPin != null && fallbackPin.cachedBitmap() != null &&
                        hubVM.zoomLevel < fallbackPin.zoom && hasCompanyIcon
                    ) {
                        markerOverlay?.removeMarker(stickyInfo.id)
                    } else {
                        val hubZoom = mapView.map.cameraPosition.zoom
                        val hubIcons = layerFactory.hubIcons as MarkerIconFactory
                        val stickySize = hubIcons.hubIconSize(hub, hubZoom.toInt())
                        val stickyBitmap = hubIcons.renderHubIcon(hub, stickySize, true).bitmap
                        // Removing the marker and then adding it again under the same id replaces
                        // it with the freshly rendered bitmap.
                        markerOverlay?.removeMarker(stickyInfo.id)
                        val stickyData = StickyMarkerData(
                            stickyInfo.id,
                            "\u0425\u0430\u0431",
                            hub.getPoint().toPoint(),
                            stickyBitmap,
                            "hub",
                            hub
                        )
                        markerOverlay?.addMarker(stickyData)
                    }
                }
            }
            continue
        }
        // Example: with hubZoomThreshold 10, camera 10.7 truncates to 10, so an unselected hub is
        // removed even when on screen; at 11.2 it stays while visible.
        val shouldRemove = (camera.toInt() <= hubZoomThreshold) && !hub.isSelected
        // A hub stays only when its point is still visible and the zoom rule does not hide it;
        // otherwise its placemark and its entry are both dropped.
        if (MapGeometry.isPointVisible(map, hub.getPoint()) && !shouldRemove) continue
        if (placemark.isValid) {
            mapObjects.remove(placemark)
        }
        frozenHubEntries.removeById(hub.hubId)
    }

    // The id-set branch looks ids up in itemsById without any viewport check, and ids with no item
    // are skipped.
    var effective: MutableList<AddressPoint> = if (onlyIds != null) {
        val filtered = ArrayList<AddressPoint>()
        for (id in onlyIds) {
            val hub = frozenHubEntries.itemsById[id]
            if (hub != null) filtered.add(hub)
        }
        filtered.toMutableList()
    } else if (frozenSelectedEntry == null || hubVM.settings.flags.isEnabled) {
        val topRightPoint = MapGeometry.toGeoPoint(visibleRegion.topRight)
        val bottomLeftPoint = MapGeometry.toGeoPoint(visibleRegion.bottomLeft)
        // The index query returns candidates for the visible region's corners, which
        // filterConcurrently narrows to points the map reports as visible.
        val hubBounds = BoundsQuery(15, topRightPoint, bottomLeftPoint)
        val index = frozenHubEntries.index
        val source = index.query(hubBounds)
        filterConcurrently(source, index) { hub: AddressPoint ->
            MapGeometry.isPointVisible(map, hub.getPoint())
        }
    } else {
        // Only the hubs listed by the preview that are inside the viewport
        val nearestFiltered = ArrayList<AddressPoint>()
        for (id in frozenSelectedEntry.nearestLocationIds) {
            val hub = frozenHubEntries.itemsById[id]
            if (hub != null && MapGeometry.isPointVisible(map, hub.getPoint())) {
                nearestFiltered.add(hub)
            }
        }
        nearestFiltered
    }

    // With an explicit id set, the selection re-add and the zoom threshold filter are skipped, so
    // exactly the requested hubs are processed.
    if (onlyIds == null) {
        // Selected hubs always stay on the map
        for (ghostHubId in deletedIds) {
            // A selected hub missing from the list is appended from itemsById, with no viewport
            // check.
            if (effective.none { it.hubId == ghostHubId }) {
                frozenHubEntries.itemsById[ghostHubId]?.let { effective.add(it) }
            }
        }

        // At or below the threshold only isSelected hubs survive, matching the removal rule in the
        // first pass.
        if (camera.toInt() <= hubZoomThreshold) {
            effective = effective.filter { it.isSelected }.toMutableList()
        }
    }

    // adjustCount gets the list size before hubs that already have placemarks are separated out
    // below.
    frozenHubEntries.adjustCount(effective.size)

    // Overlaps are resolved only at full scale or while the view model is active; otherwise
    // erasing is null and the hubs take the hide branches below.
    val fullScale = hubVM.isActive || MapScales.isFullScaleAt(camera.toInt())
    val erasing = if (fullScale) {
        buildRenderBatch(markerScale)
    } else {
        null
    }

    val contextDpiScale = context.resources.displayMetrics.densityDpi / 160f

    // Keeps the first occurrence of each hubId and then only hubs with no entry yet, so
    // uniqueEffective holds exactly the placemarks still to create.
    val renderableByHubId = HashSet<Int>(effective.size)
    val uniqueEffective = ArrayList<AddressPoint>()
    for (e in effective) {
        if (renderableByHubId.add(e.hubId)) {
            if (frozenHubEntries.entriesById.get(e.hubId) == null) {
                uniqueEffective.add(e)
            }
        }
    }

    // Pre-compute screen positions of the new hubs and register them for overlap checks
    val hubScreenPointsMap = HashMap<Int, PointF>(uniqueEffective.size)
    for (hub in uniqueEffective) {
        val screenPos = MapGeometry.toScreenPoint(mapView.mapWindow, hub.getPoint())
        hubScreenPointsMap[hub.hubId] = screenPos

        // New hubs enter the batch before placed ones are resolved, so placed placemarks are
        // checked against hubs about to appear as well as those already on the map.
        if (erasing != null) {
            val hubIcons = layerFactory.hubIcons as MarkerIconFactory
            erasing.add(
                screenPos,
                (2L shl 32) or (hub.hubId.toLong() and 0xFFFFFFFFL),
                hubIcons.hubGeometry(hub, hubIcons.hubIconSize(hub, camera.toInt()), contextDpiScale),
                hub.hasActiveAddress()
            )
        }
    }

    // Visibility and icons for existing placemarks
    if (!skipExisting) {
        for (entry in frozenHubEntries.entries) {
            val hub = entry.model
            val prevFlag = hub.flag
            val prevVisible = hub.visible
            val photoSize = (layerFactory.hubIcons as MarkerIconFactory).hubIconSize(hub, camera.toInt())
            // Once settings report ready, flag and visible keep their values and only the redraw
            // check below runs.
            if (!hubVM.settings.isReady) {
                if (!isHubOverlayActive && erasing != null) {
                    if (!fullScale && hub.hubId !in deletedIds) {
                        hub.flag = false
                        hub.visible = false
                    } else {
                        val hubIcons = layerFactory.hubIcons as MarkerIconFactory
                        val params = MarkerOverlapParameters(
                            camera,
                            photoSize,
                            hubVM.isActive,
                            hubIcons.hubShape(hub),
                            contextDpiScale,
                            hubIcons.hubIconScale(hub, photoSize)
                        )
                        val currentHubScreenPoint =
                            MapGeometry.toScreenPoint(mapView.mapWindow, hub.getPoint())

                        val hubKey = (2L shl 32) or (hub.hubId.toLong() and 0xFFFFFFFFL)
                        // resolve returns a pair whose first value goes to flag and second to
                        // visible; hubs pass an empty key list as the last argument.
                        val result = erasing.resolve(
                            currentHubScreenPoint,
                            camera,
                            params,
                            hub.hasActiveAddress(),
                            hubKey,
                            emptyList()
                        )
                        hub.flag = result.first
                        hub.visible = result.second
                    }
                } else {
                    hub.flag = false
                    hub.visible = false
                }
            }
            val isRedrawTarget = redrawId != null && hub.hubId == redrawId
            // The icon and z-index are rebuilt only when the icon size changed, a redraw is forced
            // or aimed at this hub, or either overlap flag flipped; otherwise the placemark is
            // left alone.
            if (entry.scale != photoSize || forceRedraw || hub.flag != prevFlag ||
                hub.visible != prevVisible || isRedrawTarget
            ) {
                val icon = (layerFactory.hubIcons as MarkerIconFactory).hubIcon(hub, photoSize)
                val placemark = entry.placemark
                if (placemark.isValid) {
                    val isSelected = hubVM.selection.priority(hub.hubId)
                    val size = hub.getSize()
                    // The z-index comes from the hub's size, or 0 when it has none; hubs carrying
                    // info are raised by 5, so 2.0 becomes 7.0.
                    var zIndex = if (size != null) size.zIndex(isSelected, null, false) else 0f
                    if (hub.getInfo() != null) {
                        zIndex += 5f
                    }
                    placemark.zIndex = zIndex
                    ErrorHandler.applyIcon(errorHandler, placemark, icon)
                }
                // The new size is stored even when the placemark is invalid, so the size
                // comparison does not trigger the same redraw on the next pass.
                entry.scale = photoSize
            }
        }
    }

    // Create placemarks for the new hubs
    for (hub in uniqueEffective) {
        val photoSize = (layerFactory.hubIcons as MarkerIconFactory).hubIconSize(hub, camera.toInt())
        // Every hub in uniqueEffective got a screen point in the loop above, so this lookup is
        // never null and no second projection is needed.
        val preCalculatedScreenPoint = hubScreenPointsMap[hub.hubId]!!

        if (!hubVM.settings.isReady) {
            // Unlike the path for placed hubs, new hubs also require fullScale before overlaps are
            // resolved.
            if (!isHubOverlayActive && fullScale && erasing != null) {
                val hubIcons = layerFactory.hubIcons as MarkerIconFactory
                val params = MarkerOverlapParameters(
                    camera,
                    photoSize,
                    hubVM.isActive,
                    hubIcons.hubShape(hub),
                    contextDpiScale,
                    hubIcons.hubIconScale(hub, photoSize)
                )

                val hubKey = (2L shl 32) or (hub.hubId.toLong() and 0xFFFFFFFFL)
                val result = erasing.resolve(
                    preCalculatedScreenPoint,
                    camera,
                    params,
                    hub.hasActiveAddress(),
                    hubKey,
                    emptyList()
                )
                hub.flag = result.first
                hub.visible = result.second
            } else {
                hub.flag = false
                hub.visible = false
            }
        }

        // The entry registered below ties this placemark to the hub, so later passes can update or
        // remove it.
        val placemark = mapObjects.addPlacemark()
        placemark.geometry = hub.getPoint().toPoint()
        placemark.isDraggable = false

        val isSelected = hubVM.selection.priority(hub.hubId)
        val size = hub.getSize()
        var zIndex = if (size != null) size.zIndex(isSelected, null, false) else 0f
        if (hub.getInfo() != null) {
            zIndex += 5f
        }
        placemark.zIndex = zIndex

        // Tag read back by the tap listener
        placemark.userData = mapOf(
            "id" to hub.hubId,
            "type" to "hub"
        )

        // The entry records the icon size used, which the update loop compares on the next pass to
        // decide on redraws.
        val entry = MapObjectEntry(placemark, hub, photoSize)
        frozenHubEntries.addEntry(entry)

        val icon = (layerFactory.hubIcons as MarkerIconFactory).hubIcon(hub, photoSize)
        ErrorHandler.applyIcon(errorHandler, placemark, icon)
        // The same tapListener instance is attached to every hub placemark, next to the userData
        // map set above.
        placemark.addTapListener(tapListener)
    }
}

/**
 * Render location placemarks onto the map.
 *
 *  1. Remove placemarks outside the visible region or hidden at the current zoom,
 *     refresh sticky markers of pinned locations
 *  2. Collect the locations to show and apply the charger filter
 *  3. Update overlap state and icons of existing placemarks
 *  4. Create placemarks for new locations with icons and priority z-index
 */
internal suspend fun YandexMapView.updateLocationMarkers(
    forceRedraw: Boolean,
    redrawId: Int? = null,
    skipExisting: Boolean = false,
    onlyIds: Set<Int>? = null
) {
    val visibleRegion = mapView.map.visibleRegion
    val map = mapView.map
    val mapObjects = map.mapObjects
    val frozenCaptionEntries = hubVM.locations
    // As for hubs, selected ids are skipped by the removal pass and added back to the shown list.
    val deletedIds = hubVM.selection.ids
    val frozenSelectedEntry = hubVM.preview
    val markerScale = getMarkerScale()
    val camera = map.cameraPosition.zoom

    // Cleared here and set again through adjustCount once the final list is known.
    frozenCaptionEntries.count = 0

    // Remove placemarks outside the viewport or hidden at this zoom
    for (entry in frozenCaptionEntries.entries) {
        val placemark = entry.placemark
        val location = entry.model
        if (location.id in deletedIds) continue
        // Pinned locations bypass the viewport, zoom and filter rules: they either leave the map
        // when the overlay reports them outside its radius, or get their sticky marker rebuilt.
        if (location.isPinned()) {
            // Pinned locations are drawn as sticky markers by the overlay
            val locationPos = location.getPoint()
            if (markerOverlay?.isOutsideRadius(location.id, locationPos.toPoint()) == true) {
                val stalePlacemark = entry.placemark
                if (stalePlacemark.isValid) {
                    mapObjects.remove(stalePlacemark)
                }
                frozenCaptionEntries.removeById(location.id)
                markerOverlay?.removeMarker(location.id)
            } else {
                val locationZoom = mapView.map.cameraPosition.zoom
                val geoSearch = GeoSearch.lock
                val fallbackPin = geoSearch.pinSettings.locations
                // Same fallback rule as for hubs, but tested against this location's own company
                // icon.
                if (fallbackPin != null && fallbackPin.cachedBitmap() != null &&
                    hubVM.zoomLevel < fallbackPin.zoom && geoSearch.companyIcon(location) != null
                ) {
                    markerOverlay?.removeMarker(location.id)
                } else {
                    val locationIcons = layerFactory.locationIcons as MarkerIconFactory
                    val stickySize = locationIcons.locationIconSize(location, locationZoom.toInt())
                    val stickyBitmap = locationIcons.renderLocationIcon(location, stickySize, true).bitmap
                    // Removing before adding under the same id replaces the sticky marker with the
                    // freshly rendered bitmap.
                    markerOverlay?.removeMarker(location.id)
                    val stickyData = StickyMarkerData(
                        location.id,
                        "Unknown",
                        location.getPoint().toPoint(),
                        stickyBitmap,
                        "location",
                        location
                    )
                    markerOverlay?.addMarker(stickyData)
                }
            }
        } else {
            val zoomLevel = camera.toInt()
            // Removal happens when the point is off screen, when zoom is at or below the threshold
            // and isChargedHere is false, or in hide mode when isVisibleAtZoom returns true.
            // ChargerFilter.enabled is read here before this call updates it further down.
            val shouldRemove = zoomLevel <= hubZoomThreshold && !location.isChargedHere ||
                (ChargerFilter.mode == "hide" && ChargerFilter.enabled &&
                    ChargerFilter.isVisibleAtZoom(location, zoomLevel))
            if (!MapGeometry.isPointVisible(map, location.getPoint()) || shouldRemove) {
                if (placemark.isValid) {
                    try {
                        mapObjects.remove(placemark)
                    } catch (_: Exception) {}
                }
                frozenCaptionEntries.removeById(location.id)
            }
        }
    }

    // The same three sources as for hubs: the explicit id set, the spatial index for the viewport,
    // or the preview's visible nearest ids.
    var effective: MutableList<SmallAddress> = if (onlyIds != null) {
        val filtered = ArrayList<SmallAddress>()
        for (id in onlyIds) {
            val location = frozenCaptionEntries.itemsById[id]
            if (location != null) filtered.add(location)
        }
        filtered.toMutableList()
    } else if (frozenSelectedEntry == null || hubVM.settings.flags.isEnabled) {
        val topRightPoint = MapGeometry.toGeoPoint(visibleRegion.topRight)
        val bottomLeftPoint = MapGeometry.toGeoPoint(visibleRegion.bottomLeft)
        val locationBounds = BoundsQuery(15, topRightPoint, bottomLeftPoint)
        val index = frozenCaptionEntries.index
        val source = index.query(locationBounds)
        filterConcurrently(source, index) { location: SmallAddress ->
            MapGeometry.isPointVisible(map, location.getPoint())
        }
    } else {
        // Only the locations listed by the preview that are inside the viewport
        val nearestFiltered = ArrayList<SmallAddress>()
        for (id in frozenSelectedEntry.nearestLocationIds) {
            val location = frozenCaptionEntries.itemsById[id]
            if (location != null && MapGeometry.isPointVisible(map, location.getPoint())) {
                nearestFiltered.add(location)
            }
        }
        nearestFiltered
    }

    if (onlyIds == null) {
        // Cluster statistics for ChargerFilter
        val crowded = ChargerFilter.mode != "off" && camera.toInt() <= 12 && effective.size > 500
        ChargerFilter.enabled = crowded
        var zoomVisible = 0
        if (crowded) {
            // zoomVisible stays 0 when not crowded, so the listener then receives the total and 0.
            zoomVisible = effective.count { ChargerFilter.isVisibleAtZoom(it, camera.toInt()) }
        }
        // The listener gets the candidate count before hide filtering, selection re-adds and the
        // threshold filter.
        clusterListener?.invoke(effective.size, zoomVisible)

        // Hide mode drops every location for which isVisibleAtZoom is true, the same test the
        // removal pass uses.
        if (ChargerFilter.mode == "hide" && ChargerFilter.enabled) {
            effective = effective.filter {
                !ChargerFilter.isVisibleAtZoom(it, camera.toInt())
            }.toMutableList()
        }

        // Selected locations always stay on the map
        for (id in deletedIds) {
            // Selected ids are added back after hide filtering, so hide mode cannot remove them,
            // but the threshold filter below still drops those whose isChargedHere is false.
            if (effective.none { it.id == id }) {
                frozenCaptionEntries.itemsById[id]?.let { effective.add(it) }
            }
        }

        if (camera.toInt() <= hubZoomThreshold) {
            effective = effective.filter { it.isChargedHere }.toMutableList()
        }
    }

    frozenCaptionEntries.adjustCount(effective.size)

    val fullScale = hubVM.isActive || MapScales.isFullScaleAt(camera.toInt())
    val erasing = if (fullScale) {
        buildRenderBatch(markerScale)
    } else {
        null
    }

    val contextDpiScale = context.resources.displayMetrics.densityDpi / 160f

    // Group placed and requested locations sharing the same coordinates
    val knownLocations = frozenCaptionEntries.entries.map { it.model }
    // Placed and newly chosen locations are grouped together so a new location can form a group
    // with one already on the map.
    val allLocations = knownLocations + effective
    val coordGroups = HashMap<String, MutableList<Int>>()
    val groupedIds = HashSet<Int>()
    for (loc in allLocations) {
        // groupedIds stops a location found in both lists from being counted twice. Example: ids 4
        // and 9 at the same coordinates plus a lone id 12 give the group [4, 9], and 12 is dropped
        // by the size filter below.
        if (groupedIds.add(loc.id)) {
            val key = ChargerFilter.coordKey(loc.latitude, loc.longitude)
            coordGroups.getOrPut(key) { ArrayList() }.add(loc.id)
        }
    }
    // Keep only groups with 2+ chargers
    val protectedGroups = coordGroups.filter { it.value.size >= 2 }
    // Each coordinate key maps to the ids of its group, the first one leading. Single-location
    // keys are left out.
    val idsByCoord = LinkedHashMap<String, List<Any>>(protectedGroups)

    val renderableById = HashSet<Int>(effective.size)
    // Holds the first occurrence of each id that has no entry yet, which are exactly the
    // placemarks still to create.
    val uniqueEffective = ArrayList<SmallAddress>()
    for (e in effective) {
        if (renderableById.add(e.id)) {
            if (frozenCaptionEntries.entriesById.get(e.id) == null) {
                uniqueEffective.add(e)
            }
        }
    }

    // Pre-compute screen positions of the new locations and register them for overlap checks
    val captionScreenPointsMap = HashMap<Int, PointF>(uniqueEffective.size)
    for (location in uniqueEffective) {
        val screenPos = MapGeometry.toScreenPoint(mapView.mapWindow, location.getPoint())
        captionScreenPointsMap[location.id] = screenPos

        // Location keys use tag 1 and pass isDeleted as the active flag, matching the entries
        // buildRenderBatch made for placed locations.
        if (erasing != null) {
            val locationIcons = layerFactory.locationIcons as MarkerIconFactory
            erasing.add(
                screenPos,
                (1L shl 32) or (location.id.toLong() and 0xFFFFFFFFL),
                locationIcons.locationGeometry(
                    location,
                    locationIcons.locationIconSize(location, camera.toInt()),
                    contextDpiScale
                ),
                location.isDeleted
            )
        }
    }

    // Visibility and icons for existing placemarks
    if (!skipExisting) {
        for (entry in frozenCaptionEntries.entries) {
            val location = entry.model
            val prevVisibleFlag = location.visibleFlag
            val prevSelectedFlag = location.selectedFlag
            val prevHalo = location.halo
            val zoomLevel = camera.toInt()
            val measurements = (layerFactory.locationIcons as MarkerIconFactory).locationIconSize(location, zoomLevel)
            // halo is recomputed on every pass and compared with its previous value below, so a
            // change of filter mode forces an icon redraw.
            location.halo = ChargerFilter.mode == "halo" && ChargerFilter.enabled &&
                ChargerFilter.isVisibleAtZoom(location, zoomLevel)
            if (!hubVM.settings.isReady) {
                if (!isHubOverlayActive && erasing != null) {
                    if (!fullScale && location.id !in deletedIds) {
                        location.visibleFlag = false
                        location.selectedFlag = false
                    } else if (ChargerFilter.lookupFlag(location, idsByCoord) == true) {
                        location.visibleFlag = false
                        location.selectedFlag = true
                    } else {
                        val locationIcons = layerFactory.locationIcons as MarkerIconFactory
                        val params = MarkerOverlapParameters(
                            camera,
                            measurements,
                            hubVM.isActive,
                            locationIcons.locationShape(location),
                            contextDpiScale,
                            locationIcons.locationIconScale(location, measurements)
                        )
                        val currentScreenPoint =
                            MapGeometry.toScreenPoint(mapView.mapWindow, location.getPoint())
                        // The last argument is the key list lookupKeys derives from the location's
                        // same-coordinate group, which hubs leave empty.
                        val result = erasing.resolve(
                            currentScreenPoint,
                            camera,
                            params,
                            location.isDeleted,
                            (1L shl 32) or (location.id.toLong() and 0xFFFFFFFFL),
                            ChargerFilter.lookupKeys(location, idsByCoord)
                        )
                        location.visibleFlag = result.first
                        location.selectedFlag = result.second
                    }
                } else {
                    location.visibleFlag = false
                    location.selectedFlag = false
                }
            }
            val isRedrawTarget = redrawId != null && location.id == redrawId
            // Besides size, forced and targeted redraws, a change in either flag or in halo
            // triggers a new icon.
            if (entry.scale != measurements || forceRedraw || location.visibleFlag != prevVisibleFlag ||
                location.selectedFlag != prevSelectedFlag || location.halo != prevHalo || isRedrawTarget
            ) {
                val icon = (layerFactory.locationIcons as MarkerIconFactory).locationIcon(location, measurements)
                val placemark = entry.placemark
                if (placemark.isValid) {
                    val isSelected = hubVM.selection.priority(location.id)
                    val position = hubVM.selection.positionOf(location.id)
                    // The z-index depends on selection priority, the location's position in the
                    // selection and whether settings are ready.
                    placemark.zIndex = location.zIndex(isSelected, position, hubVM.settings.isReady)
                    ErrorHandler.applyIcon(errorHandler, placemark, icon)
                }
                entry.scale = measurements
            }
        }
    }

    // Create placemarks for the new locations
    for (location in uniqueEffective) {
        val zoomLevel = camera.toInt()
        val scaleForTooltip = (layerFactory.locationIcons as MarkerIconFactory).locationIconSize(location, zoomLevel)
        // Always present, because every new location was projected in the earlier loop.
        val preCalculatedScreenPoint = captionScreenPointsMap[location.id]!!

        location.halo = ChargerFilter.mode == "halo" && ChargerFilter.enabled &&
            ChargerFilter.isVisibleAtZoom(location, zoomLevel)

        if (!hubVM.settings.isReady) {
            // As for hubs, new locations need fullScale as well before overlaps are resolved.
            if (!isHubOverlayActive && fullScale && erasing != null) {
                if (ChargerFilter.lookupFlag(location, idsByCoord) == true) {
                    location.visibleFlag = false
                    location.selectedFlag = true
                } else {
                    val locationIcons = layerFactory.locationIcons as MarkerIconFactory
                    val params = MarkerOverlapParameters(
                        camera,
                        scaleForTooltip,
                        hubVM.isActive,
                        locationIcons.locationShape(location),
                        contextDpiScale,
                        locationIcons.locationIconScale(location, scaleForTooltip)
                    )
                    val result = erasing.resolve(
                        preCalculatedScreenPoint,
                        camera,
                        params,
                        location.isDeleted,
                        (1L shl 32) or (location.id.toLong() and 0xFFFFFFFFL),
                        ChargerFilter.lookupKeys(location, idsByCoord)
                    )
                    location.visibleFlag = result.first
                    location.selectedFlag = result.second
                }
            } else {
                location.visibleFlag = false
                location.selectedFlag = false
            }
        }

        val placemark = mapObjects.addPlacemark()
        placemark.geometry = location.getPoint().toPoint()
        placemark.isDraggable = false

        val isSelected = hubVM.selection.priority(location.id)
        val position = hubVM.selection.positionOf(location.id)
        placemark.zIndex = location.zIndex(isSelected, position, hubVM.settings.isReady)
        // The user data comes from the location itself, while hub placemarks get a map built in
        // place.
        placemark.userData = location.toUserData()

        // Stores the icon size used, which the next pass compares to decide whether to redraw.
        val entry = MapObjectEntry(placemark, location, scaleForTooltip)
        frozenCaptionEntries.addEntry(entry)

        val icon = (layerFactory.locationIcons as MarkerIconFactory).locationIcon(location, scaleForTooltip)
        ErrorHandler.applyIcon(errorHandler, placemark, icon)
        placemark.addTapListener(tapListener)
    }
}
