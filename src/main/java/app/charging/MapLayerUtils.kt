/*
 * Manages the sticky MarkerOverlay and the map lifecycle for YandexMapView. attachOverlay finds a
 * layout to host the overlay, and updateMarker places service pins into it. pauseMap stops the map
 * and records each map object's zIndex into zIndexBackup, keyed by entity id. resumeMap then
 * writes those values back through restoreZIndices, so a pause must happen first for anything to
 * be restored.
 */
package app.charging

import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.bridge.StickyModelMapper
import app.bridge.YandexMapView
import app.map.model.PoiService
import app.map3.GeoSearch
import app.map3.MarkerOverlay
import app.map3.PostInvalidateTask
import app.map3.StickyMarkerData

fun YandexMapView.attachOverlay() {
    // Returning early keeps repeated calls and scheduled retries from building a second overlay.
    if (markerOverlay != null) return

    val parent = mapView.parent
    var current = parent as? ViewGroup

    fun isLayout(viewGroup: ViewGroup): Boolean =
        viewGroup is FrameLayout || viewGroup is RelativeLayout || viewGroup is LinearLayout

    // Обход без рекурсии: ищем самый внешний из вложенных друг в друга лейаутов
    var targetLayout: ViewGroup? = null
    // Non-layout ancestors are skipped. Once a layout is found, climbing continues only while the
    // parent is also a layout and is not ViewRootImpl, so the walk stops at the first break in the
    // chain.
    while (current != null) {
        if (isLayout(current)) {
            targetLayout = current
            val candidate = current.parent as? ViewGroup
            if (candidate != null
                && candidate.javaClass.simpleName != "ViewRootImpl"
                && isLayout(candidate)
            ) {
                current = candidate
                continue
            }
            break
        }
        current = current.parent as? ViewGroup
    }

    if (targetLayout != null) {
        markerOverlay = MarkerOverlay(context, mapView, targetLayout).also { overlay ->
            overlay.onItemClick = StickyModelMapper(this, 0)
        }
    } else {
        // When no layout ancestor exists, the search is rescheduled after 50 ms. It keeps
        // rescheduling until one is found.
        mapView.postDelayed(Runnable {
            attachOverlay()
        }, 50)
    }
}

/**
 * Takes the sticky overlay off its layout when the view leaves the window. attachOverlay builds a
 * new one when the view is attached again, and the next marker pass puts the sticky pins back.
 */
fun YandexMapView.detach() {
    markerOverlay?.clear()
    markerOverlay = null
}

// Останавливает карту и запоминает zIndex всех объектов на ней

fun YandexMapView.pauseMap() {
    mapView?.apply {
        onStop()
        stopped = true
        val backup = zIndexBackup
        // Clearing first drops ids left from an earlier pause. All four collections share this one
        // map, so if two entities have the same id, the later write wins.
        backup.clear()
        hubState.let { state ->
            state.smallAddresses.getEntries().forEach { backup[it.entity.id] = it.mapObject.zIndex }
            state.addressPoints.getEntries().forEach { backup[it.entity.entityId] = it.mapObject.zIndex }
            state.poiServices.getEntries().forEach { backup[it.entity.poiId] = it.mapObject.zIndex }
            state.suggestions.getEntries().forEach { backup[it.entity.id] = it.mapObject.zIndex }
        }
    }
}

fun YandexMapView.resumeMap() {
    // zIndices are restored before the view is invalidated, so the redraw shows the restored
    // order.
    restoreZIndices()

    val view = mapView
    try {
        // On API 28 and higher, the view is invalidated now and PostInvalidateTask is also posted
        // to the view. Any exception from this is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.invalidate()
            view.post(PostInvalidateTask(view))
        }
    } catch (_: Exception) {
    }
}

fun YandexMapView.restoreZIndices() {
    val backup = zIndexBackup
    // An empty backup means nothing was paused, so restoring and invalidating are both skipped.
    // Entities whose id has no backup keep their current zIndex.
    if (backup.isEmpty()) return

    hubState.run {
        smallAddresses.getEntries().forEach { item ->
            backup[item.entity.id]?.let { item.mapObject.zIndex = it }
        }
        addressPoints.getEntries().forEach { item ->
            backup[item.entity.entityId]?.let { item.mapObject.zIndex = it }
        }
        poiServices.getEntries().forEach { item ->
            backup[item.entity.poiId]?.let { item.mapObject.zIndex = it }
        }
        suggestions.getEntries().forEach { item ->
            backup[item.entity.id]?.let { item.mapObject.zIndex = it }
        }
    }

    mapView.invalidate()
}

fun YandexMapView.updateMarker(model: PoiService) {
    val fallback = GeoSearch.lock.pinSettings.services
    val hasPng = fallback != null && fallback.cachedBitmap() != null
    val zoom = hubState.zoomLevel

    // The !! is guarded by hasPng. For a fallback threshold of 12, zoom 11 removes the pin and
    // returns, while zoom 12 goes on to build it.
    if (hasPng && zoom < fallback!!.zoom) {
        markerOverlay?.removeMarker(model.poiId)
        return
    }

    val icon = factories.hotelCollectionFactory.buildMarkerIcon(model, 1.0f, true)

    // Removing by poiId before adding keeps at most one sticky pin per service.
    markerOverlay?.removeMarker(model.poiId)

    val markerData = StickyMarkerData(
        model.poiId,
        "Сервис",
        model.getPoint().toPoint(),
        icon.bitmap,
        "service",
        model
    )
    markerOverlay?.addMarker(markerData)
}
