/*
 * Holds one platform view's YandexMapView and forwards the map channel's per-view calls to it one
 * to one, returning whatever the view returns. Every call except setMapStyle keeps the view's
 * method name. Events go the other way through eventSink: a marker tap is wrapped in a map tagged
 * marker_click with provider yandex and its marker type.
 */
package app.bridge

import app.map.model.Hotel
import app.map.model.LayerEntity
import app.map.model.MapOptions
import app.map.model.PoiService
import app.map.model.SmallAddress
import app.map.model.SuggestionMarkerData
import app.suggest.SuggestionCollectionFactory
import args.ClearRoutesArgs
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Per-view controller: holds the Yandex map view of one platform view id and its event sink, and
 * passes the map channel's per-view calls on to the view.
 */
class YandexMapBridge(
    val channel: MethodChannel,
    val eventSink: () -> EventChannel.EventSink?
) {
    /**
     * Must be assigned before any forwarding method runs; calling one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var yandexMapView: YandexMapView

    /** Sends a tapped marker's data as marker_click with its marker type. */
    fun onMarkerTap(data: Any, type: String) {
        // The sink is fetched anew on each tap because it is supplied as a function. When it
        // returns null, for example with no listener, the event is dropped without error.
        eventSink()?.success(
            mapOf("event" to "marker_click", "provider" to "yandex", "type" to type, "data" to data)
        )
    }

    fun setFoundPlace(coords: GeoPoint?) = yandexMapView.setFoundPlace(coords)

    fun setLayersVisibility(mode: String) = yandexMapView.setLayersVisibility(mode)

    fun setSuggestions(suggestions: List<SuggestionMarkerData>) = yandexMapView.setSuggestions(suggestions)

    fun setLayerEntities(entities: List<LayerEntity>) = yandexMapView.setLayerEntities(entities)

    fun setCircleRadius(meters: Double) = yandexMapView.setCircleRadius(meters)

    fun recalculatePreviewRoutesZoom(percentage: Double, hard: Boolean) =
        yandexMapView.recalculatePreviewRoutesZoom(percentage, hard)

    fun updatePromoCar(id: Int, coordinates: Map<String, Any>) = yandexMapView.updatePromoCar(id, coordinates)

    /**
     * A null map is handed on as is; no check is made here.
     */
    fun setPremiumPins(data: Map<String, Any>?) = yandexMapView.setPremiumPins(data)

    fun cameraToPoints(args: Map<String, Any>) = yandexMapView.cameraToPoints(args)

    fun addMarkers(args: Map<String, Any>) = yandexMapView.addMarkers(args)

    fun clearAllRoutes(args: ClearRoutesArgs) = yandexMapView.clearAllRoutes(args)

    fun zoom(zoomIn: Boolean) = yandexMapView.zoom(zoomIn)

    fun onPause() = yandexMapView.onPause()

    fun updateFilterOptions(options: MapOptions) = yandexMapView.updateFilterOptions(options)

    fun setHotels(hotels: List<Hotel>) = yandexMapView.setHotels(hotels)

    fun onViewAttachedToWindow() = yandexMapView.onViewAttachedToWindow()

    fun setViewingLocation(id: Int, isAppend: Boolean) = yandexMapView.setViewingLocation(id, isAppend)

    fun toggleSpinner(id: Int, type: String, isEnabled: Boolean) = yandexMapView.toggleSpinner(id, type, isEnabled)

    fun toggleCircleMode(enabled: Boolean) = yandexMapView.toggleCircleMode(enabled)

    fun addTestBalloon(coords: GeoPoint?) = yandexMapView.addTestBalloon(coords)

    fun updateLocation(location: SmallAddress, type: String) = yandexMapView.updateLocation(location, type)

    fun setUserPosition(position: GeoPoint?) = yandexMapView.setUserPosition(position)

    fun setServices(services: List<PoiService>) = yandexMapView.setServices(services)

    fun setCameraForRoutePoint(args: Map<String, Any>) = yandexMapView.setCameraForRoutePoint(args)

    fun drawRoutes(routes: SuggestionCollectionFactory) = yandexMapView.drawRoutes(routes)

    /**
     * setMapStyle calls the view's applyStyle.
     */
    fun setMapStyle(style: String) = yandexMapView.applyStyle(style)
}
