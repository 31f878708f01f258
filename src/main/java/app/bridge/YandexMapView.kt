/*
 * Hosts a Yandex MapKit MapView as a Flutter PlatformView and keeps the placemarks on it in step
 * with a shared HubState. The init block builds the helpers in dependency order, puts the camera
 * at a start position, registers camera, tap and map-loaded listeners, and hooks startup tasks
 * into the shared GeoSearch.lock. Most channel methods change hub state (stations, addresses,
 * services, suggestions, layer entities, selection, filters) and then call refreshMarkers, which
 * reconciles the placemarks against the visible region, the zoom and the marker scale. Route
 * methods keep their own polyline and placemark lists and fit the camera through fitCameraToRoute.
 * dispose tears down handlers, executors, listeners, map objects and the shared hooks, so the view
 * is not meant to be used after it.
 */
package app.bridge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import binding.MarkerBinder
import android.util.LruCache
import app.charging.GeoDistance
import app.charging.MapGeometry
import app.charging.StationJsonParser
import app.charging.attachOverlay
import app.charging.buildRenderBatch
import app.charging.createMarkerImage
import app.charging.getInfo
import app.charging.getMarkerScale
import app.charging.getZoomLevel
import app.charging.isEntityVisible
import app.charging.isPinned
import app.charging.pauseMap
import app.charging.toGeoPoint
import app.charging.updateMarker
import app.map2.PlacemarkClusterManager
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.runtime.image.ImageProvider
import app.config.MapProviderConfig
import coroutine.CoroutineLauncher
import app.map.MapEventHandler
import factory.PoiMarkerFactory
import spatial.BoundsQuery
import factory.StreetMarkerFactory
import io.flutter.plugin.platform.PlatformView
import kotlin.jvm.internal.Ref
import layer.LayerFactory
import app.map3.GeoSearch
import app.map3.IconCache
import app.map3.MapRefreshTask
import app.map3.MapScales
import app.map3.MarkerLayer
import app.map3.MarkerOverlay
import app.map3.PremiumPinsManager
import app.map3.RadiusCircle
import app.map.model.AddressPoint
import app.map.model.Hotel
import app.map.model.LayerEntity
import app.map.model.MapObjectEntry
import app.map.model.NavigationPreviewOptions
import app.map.model.PoiService
import app.map.model.SmallAddress
import app.map.model.SuggestionMarkerData
import app.dispatch.DispatchRunnable
import app.suggest.SuggestionCollectionFactory
import args.ClearRoutesArgs
import app.tasks2.DispatchTask
import app.map.model.MarkerOverlapParameters
import app.nav.NavigatorTask
import app.nav.RouteNavigator
import app.map.model.MapOptions
import app.compat.PermissionChecker
import placemark.PlacemarkFactory
import app.provider.MapProvider
import app.overlap.CollisionBatch
import app.route.RouteOverlay
import app.route.ClearOverlayTask
import app.mapobjects.HubState
import app.mapobjects.MapObjectRenderer
import app.icons.ErrorHandler
import to.chargers.R

/**
 * Built from a context and the channel's MapOptions; the options seed HubState, the user-location
 * icons, the map style and the initial camera.
 */
class YandexMapView(
    val context: Context,
    options: MapOptions
) : PlatformView {

    /**
     * Either inflated from the yandex_map layout or created directly; every helper, listener and
     * placemark attaches to its mapWindow.map.
     */
    @JvmField val mapView: MapView
    /**
     * Receives the sum of station and address entries at the end of each refreshMarkers call.
     */
    var countListener: MapEventHandler? = null
    var mapEvents: MapEventHandler? = null
    var onCall: MapEventCallback? = null
    var lastTapTime = 0L
    var lastTapPoint: Point? = null
    /**
     * Upper bound of the clamp in moveTo, which keeps every programmatic zoom within 2.0 to 21.0.
     */
    val maxZoom = 21.0
    /**
     * When true, onViewAttachedToWindow restarts the map with onStart and then resets it to false.
     */
    @JvmField var stopped = false
    val zIndexBackup = mutableMapOf<Int, Float>()
    /** The route-stop ids in route order, kept as the selection's stops that the z-order reads. */
    var routeStops: Set<Int>?
        get() = hub.selection.stops.toSet().ifEmpty { null }
        set(value) { hub.selection.stops.run { clear(); addAll(value.orEmpty()) } }
    var isHubOverlayActive = false
    /**
     * Lines added by drawRoutes; recalculatePreviewRoutesZoom reads their points when there is no
     * preview, and clearAllRoutes empties the list.
     */
    val routePolylines = mutableListOf<PolylineMapObject>()
    /**
     * Emptied together with routePolylines in clearAllRoutes.
     */
    val alternativePolylines = mutableListOf<PolylineMapObject>()
    // Route distance labels (TaskRunner kind 16 adds them as placemarks), just above the preview
    // route line (z 100).
    val routeMarkers = mutableListOf<PlacemarkMapObject>()
    val zIndex = 101f
    /**
     * While true, refreshMarkers draws nothing and only launches MapLayerSyncJob for pendingIds,
     * and it does that only when the set is non-empty.
     */
    var suggestionsPending = false
    var pendingIds: Set<Int>? = null
    /**
     * Found-place placemark owned by setFoundPlace; clearObjects also takes it off the map.
     */
    var pinMarker: PlacemarkMapObject? = null
    /**
     * Debug balloon placed by addTestBalloon.
     */
    var selectionMarker: PlacemarkMapObject? = null
    var lastCameraPosition: CameraPosition? = null
    /**
     * Edge-marker overlay; while it is null, refreshMarkers skips every sticky-service and
     * edge-marker step.
     */
    var markerOverlay: MarkerOverlay? = null
    var layoutDone = false
    val moveThreshold = 1000f
    val debounceMillis = 50L
    var lastChange = 0L
    /**
     * Previous results of the fallback-pin range checks; refreshMarkers compares the new results
     * against them to detect a threshold crossing.
     */
    var wasServiceInRange = false
    var wasLocationInRange = false
    /**
     * LruCache with its default size measure, so it holds at most 17 entries.
     */
    val iconCache = LruCache<Any, Any>(17)
    @JvmField var pendingZoom = -1
    /**
     * Point form of the user position, kept in step with hub.center by setUserPosition.
     */
    var centerPoint: Point? = null
    /**
     * refreshMarkers compares the current zoom level with this to compute zoomUnchanged, then
     * stores the new level here.
     */
    var lastZoomLevel = -1
    val clusterZoom = 6
    val defaultZoom = 14.0
    val pendingCache = mutableMapOf<Any?, Any?>()
    val hotelMarkers = mutableListOf<Any?>()
    val serviceMarkers = mutableListOf<Any?>()
    val suggestionMarkers = mutableListOf<Any?>()
    var mapEventCallback: MapEventCallback? = null
    var eventHandler: ((Any, String) -> Unit)? = null
    var mapMoveReporter: MapMoveReporter? = null
    var clusterListener: ((Int, Int) -> Unit)? = null

    val providerConfig: MapProviderConfig
    val markerLayer: MarkerLayer
    val premiumPins: PremiumPinsManager
    val routeOverlay: RouteOverlay
    val routeNavigator: RouteNavigator
    val locationIcons: UserLocationIconManager
    /**
     * Shared state handed to the marker factories, renderer, radius circle and cluster manager, so
     * all of them read the same collections and filters.
     */
    val hub: HubState
    val layers: LayerFactory
    /**
     * Starts with an empty IconStyle and a zero PointF anchor; bindStyle uses it to put icons on
     * placemarks.
     */
    val errorHandler: ErrorHandler
    val binder: MarkerBinder
    val radiusCircle: RadiusCircle
    val renderer: MapObjectRenderer

    // ---------------- листенеры и таск ----------------
    private val cameraListener: CameraListener
    val refreshOnMove: MapViewRefreshTask
    val userLocation: UserLocationLayer
    @JvmField val refreshOnZoom: MapViewRefreshTask
    val clusters: PlacemarkClusterManager
    /**
     * refreshMarkers attaches this handler to every service, layer-entity and suggestion placemark
     * it draws.
     */
    val objectTapHandler: MapObjectTapHandler
    val mapTapHandler: MapTapHandler
    /**
     * Main-looper handler whose pending callbacks and messages dispose removes first.
     */
    val mainHandler: Handler
    @JvmField val overlayHandler: Handler

    // ---------------- блок инициализации ----------------
    init {
        // Any exception while inflating, including a root that is not a MapView and so fails the
        // cast, falls back to a bare MapView.
        mapView = try {
            LayoutInflater.from(context).inflate(R.layout.yandex_map, null) as MapView
        } catch (ignored: Exception) {
            MapView(context)
        }
        // configureView needs only mapView, so it runs as soon as mapView is assigned and before
        // any helper receives the view.
        configureView()
        providerConfig = MapProviderConfig().apply { provider = MapProvider.YANDEX }
        markerLayer = MarkerLayer(mapView)
        premiumPins = PremiumPinsManager(mapView, context)
        routeOverlay = RouteOverlay(mapView, context)
        routeNavigator = RouteNavigator(
            mapView = mapView,
            context = context,
            overlay = routeOverlay
        )
        locationIcons = UserLocationIconManager(context)
        mainHandler = Handler(Looper.getMainLooper())
        refreshOnMove = MapViewRefreshTask(this, 0)
        // The hub must exist before layers, radiusCircle, renderer and clusters are built, because
        // each of them takes it as an argument.
        hub = HubState(options)
        layers = LayerFactory(
            context = context,
            placemarkFactory = PlacemarkFactory(hub, context, 1),
            streetMarkerFactory = StreetMarkerFactory(hub = hub, context = context),
            poiMarkerFactory = PoiMarkerFactory(hub = hub, context = context),
            parkingFactory = PlacemarkFactory(hub, context, 0)
        )
        // Created before binder and renderer, which both take this same instance.
        errorHandler = ErrorHandler().apply {
            iconStyle = IconStyle()
            anchor = PointF()
        }
        binder = MarkerBinder(layers, errorHandler)
        radiusCircle = RadiusCircle(hub, mapView)
        renderer = MapObjectRenderer(hub, mapView, layers, errorHandler)
        val map = mapView.mapWindow.map
        // Places the camera at a fixed start point at zoom 10 with zero azimuth and tilt; a
        // zero-length animation makes it a jump, and options.coordsAndZoom may move it again
        // further down.
        map.move(
            CameraPosition(Point(55.751574, 37.573856), 10.0f, 0.0f, 0.0f),
            Animation(Animation.Type.SMOOTH, 0f),
            null
        )
        // The view's own camera listener goes first, then markerLayer's; dispose removes both by
        // the same references.
        cameraListener = CameraEventDispatcher(0, this)
        mapView.mapWindow.map.addCameraListener(cameraListener)
        // Cleared again by setMapLoadedListener(null) in dispose.
        mapView.mapWindow.map.setMapLoadedListener(MapLoadedForwarder(this))
        mapView.mapWindow.map.addCameraListener(markerLayer.cameraListener)
        mapView.mapWindow.map.isFastTapEnabled = true
        // The user can neither tilt nor rotate, and moveTo always sets azimuth and tilt to 0, so
        // the map stays flat and north-up.
        mapView.mapWindow.map.isTiltGesturesEnabled = false
        mapView.mapWindow.map.isRotateGesturesEnabled = false
        // Paired with mapView.onStop at the end of dispose; a later restart happens only through
        // the stopped flag in onViewAttachedToWindow.
        mapView.onStart()
        val mapKit = MapKitFactory.getInstance()
        // The location manager is reset before the user-location layer is created on this map
        // window.
        mapKit.resetLocationManagerToDefault()
        userLocation = mapKit
            .createUserLocationLayer(mapView.mapWindow)
            .apply {
                // The object listener is set before the icons are applied, so locationIcons
                // already receives layer objects when applyIcons runs.
                setObjectListener(locationIcons)
                locationIcons.applyIcons(options.userLocationIcon as Map<String, Any?>?)
                // The layer is visible if either fine or coarse location is granted; this check
                // runs only once, at construction.
                setVisible(
                    PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                )
            }
        clusters = PlacemarkClusterManager(mapView, hub)
        // Cluster item taps go to a MapEventHandler bound to this view.
        clusters.onItemTap =
            MapEventHandler(1, this, YandexMapView::class.java, "onHotelTap", "onHotelTap(Lto/chargers/models/HotelModel;)V", 0, 6)
        mapTapHandler = MapTapHandler(this)
        // Removed again with removeInputListener in dispose.
        mapView.map.addInputListener(mapTapHandler)
        val style = options.mapStyleJson
        // A style is applied only when the options carry one; otherwise the map keeps its default
        // look.
        if (style != null) {
            applyStyle(style)
        }
        val state = options.coordsAndZoom
        // Starting coordinates go through moveTo, so they are clamped and animated like any other
        // move.
        if (state != null) {
            moveTo(state.coords, state.zoom)
        }
        // The renderer gets its own MapObjectTapHandler built with 0, separate from
        // objectTapHandler, which is built with 1.
        renderer.tapListener = MapObjectTapHandler(this, 0)
        // onViewAttachedToWindow calls attachOverlay again on each attach.
        attachOverlay()
        val lock = GeoSearch.lock
        val startup = MapStartupTask(this, 1)
        lock.startupHandler = startup
        // If the shared lock already reports ready, the startup task runs at once; otherwise it
        // only stays registered as startupHandler.
        if (lock.ready) {
            startup.invoke()
        }
        // dispose clears this hook only if it still points at this view.
        lock.onIconsChanged = MapStartupTask(this, 2)
        overlayHandler = Handler(Looper.getMainLooper())
        refreshOnZoom = MapViewRefreshTask(this, 1)
        objectTapHandler = MapObjectTapHandler(this, 1)
    }

    // ---------------- moveTo ----------------
    fun moveTo(coords: GeoPoint, zoom: Double) {
        val map = mapView.mapWindow.map
        // Example: zoom 25.0 becomes 21f, 1.0 becomes 2f and 14.3 stays 14.3f; the move animates
        // over 0.5 s and reports to CameraMoveCallback when done.
        val clamped = zoom.coerceIn(2.0, maxZoom).toFloat()
        map.move(
            CameraPosition(coords.toPoint(), clamped, 0.0f, 0.0f),
            Animation(Animation.Type.SMOOTH, 0.5f),
            CameraMoveCallback(this, 1)
        )
    }

    // ---------------- clearObjects ----------------
    fun clearObjects() {
        // Only the map objects go; the items stay in the hub, and the pinMarker field keeps its
        // reference.
        hub.stations.clearFromMap(mapView)
        hub.pois.clearFromMap(mapView)
        hub.addresses.clearFromMap(mapView)
        hub.suggestions.clearFromMap(mapView)
        hub.layerEntities.clearFromMap(mapView)
        pinMarker?.let { mapView.mapWindow.map.mapObjects.remove(it) }
    }

    // ---------------- dispose ----------------
    override fun dispose() {
        // Each step sits in its own try, so a failure in one does not skip the rest; mainHandler's
        // queue is emptied before any cleanup task is queued.
        try { mainHandler.removeCallbacksAndMessages(null) } catch (ignored: Exception) {}
        try { routeNavigator.runOnMainThread(NavigatorTask(routeNavigator, 2)) } catch (ignored: Exception) {}
        try { routeOverlay.runOnMainThread(ClearOverlayTask(routeOverlay, 1)) } catch (ignored: Exception) {}
        try {
            // Bumping requestId means it no longer equals the id of any request issued before
            // dispose; the placemarks are cleared before the executor shuts down.
            premiumPins.suppressed = true
            premiumPins.requestId++
            premiumPins.clearPlacemarks()
            premiumPins.executor.shutdown()
        } catch (ignored: Exception) {}
        // The refresh task is posted before the layer is paused and its executor shut down.
        try { markerLayer.handler.post(MapRefreshTask(markerLayer, 0)) } catch (ignored: Exception) {}
        try { markerLayer.paused = true; markerLayer.executor.shutdown() } catch (ignored: Exception) {}
        try { markerOverlay?.clear() } catch (ignored: Exception) {}
        try { binder.active = false /* mark inactive */ } catch (ignored: Exception) {}
        val map = mapView.mapWindow.map
        // All three camera listeners are removed before the map objects are cleared.
        try { map.removeCameraListener(cameraListener) } catch (ignored: Exception) {}
        try { map.removeCameraListener(markerLayer.cameraListener) } catch (ignored: Exception) {}
        try { map.removeCameraListener(clusters) } catch (ignored: Exception) {}
        try { map.removeInputListener(mapTapHandler) } catch (ignored: Exception) {}
        try { map.setMapLoadedListener(null) } catch (ignored: Exception) {}
        try { userLocation.setObjectListener(null) } catch (ignored: Exception) {}
        // Runs outside any try; the generation bump and the nulled view detach the icon manager
        // from this view.
        locationIcons.let { it.generation++; it.view = null }
        try {
            // The hub collections are cleared from the map one by one before the blanket
            // mapObjects.clear below, and the configuration's pending work and cache are dropped.
            hub.stations.clearFromMap(mapView)
            hub.addresses.clearFromMap(mapView)
            hub.pois.clearFromMap(mapView)
            hub.suggestions.clearFromMap(mapView)
            hub.layerEntities.clearFromMap(mapView)
            hub.configuration.pending.clear()
            hub.configuration.cache.clear()
        } catch (ignored: Exception) {}
        hotelMarkers.clear()
        serviceMarkers.clear()
        suggestionMarkers.clear()
        // Removes whatever is still on the map, including route lines, route markers, the
        // found-place pin and the debug balloon.
        try { map.mapObjects.clear() } catch (ignored: Exception) {}
        // These caches live on IconCache, not on this view, so they are emptied for every user of
        // them.
        IconCache.iconInfoCache.evictAll()
        IconCache.bitmapInfoCache.evictAll()
        // With these callbacks null, events that arrive late reach no listener.
        mapMoveReporter = null
        clusterListener = null
        mapEventCallback = null
        mapEvents = null
        countListener = null
        eventHandler = null
        // The shared hooks set up in init no longer reach this view.
        GeoSearch.lock.let {
            // The identity check leaves hooks alone when another view has already replaced them.
            if ((it.startupHandler as? MapStartupTask)?.map === this) it.startupHandler = null
            if ((it.onIconsChanged as? MapStartupTask)?.map === this) it.onIconsChanged = null
        }
        // Stops the map last, matching the onStart call in init.
        mapView.onStop()
    }

    // ---------------- getView ----------------
    override fun getView(): View {
        // The same MapView instance for the whole life of this object.
        return mapView
    }

    // ---------------- applyStyle ----------------
    fun applyStyle(style: String) {
        val map = mapView.mapWindow.map
        // Night mode from the hub filters is set before the style JSON is applied.
        map.setNightModeEnabled(hub.filters.isNightMode())
        map.setMapStyle(style)
    }

    // ---------------- channel methods ----------------
    /** Places the found-place pin at coords, replacing the previous one; null only removes it. */
    fun setFoundPlace(coords: GeoPoint?) {
        val objects = mapView.mapWindow.map.mapObjects
        // The isValid check skips a pin that the map has already dropped.
        pinMarker?.let { if (it.isValid) objects.remove(it) }
        pinMarker = coords?.let { objects.addPlacemark(it.toPoint()) }
    }

    /** Sets the layer display mode ("default" or detailed, with cards beside the pins) and redraws. */
    fun setLayersVisibility(mode: String) {
        hub.layersMode = mode
        refreshMarkers(this, null, true, null)
    }

    fun setSuggestions(suggestions: List<SuggestionMarkerData>) {
        // Old placemarks leave the map before the items are replaced, so refreshMarkers draws the
        // new set from scratch.
        hub.suggestions.clearFromMap(mapView)
        hub.suggestions.replaceItems(suggestions)
        refreshMarkers(this, null, true, null)
    }

    /** Replaces the layer entities, then fetches the icons not cached yet and redraws as each arrives. */
    fun setLayerEntities(entities: List<LayerEntity>) {
        hub.layerEntities.clearFromMap(mapView)
        hub.layerEntities.replaceItems(entities)
        refreshMarkers(this, null, true, null)
        val cache = GeoSearch.lock.bitmapCache
        // Example: three entities, two sharing a cached url and one with an uncached url, cause a
        // single fetch; empty urls are never fetched, and a null bitmap changes nothing.
        for (url in entities.map { it.iconUrl }.distinct()) {
            if (url.isEmpty() || cache[url] != null) continue
            GeoSearch.fetchImage(url) { bitmap: Bitmap? ->
                if (bitmap != null) {
                    cache[url] = bitmap
                    refreshMarkers(this, null, true, null)
                }
            }
        }
    }

    /** Replaces the hotels and rebuilds their clusters. */
    fun setHotels(hotels: List<Hotel>) {
        // Hotels are drawn by the cluster manager, not by refreshMarkers.
        hub.items.clear()
        hub.items.addAll(hotels)
        clusters.rebuildClusters()
    }

    /** Applies new filter options to the hub state, then redraws the markers and the hotels. */
    fun updateFilterOptions(options: MapOptions) {
        hub.enabledLayers.clear()
        // Entries that are not strings are dropped.
        hub.enabledLayers.addAll(options.layers.mapNotNull { it as? String })
        hub.selectedIds.clear()
        hub.selectedIds.addAll(options.offlineZones)
        hub.theme = options.theme
        hub.connectorFilters = options.connectorFilter
        refreshMarkers(this, null, true, null)
        clusters.rebuildClusters()
    }

    fun setServices(services: List<PoiService>) {
        // A service kept at its place keeps its edge marker; one gone or moved loses it.
        hub.pois.items.filter { old -> services.none { it.poiId == old.poiId && it.latitude == old.latitude && it.longitude == old.longitude } }
            .forEach { markerOverlay?.removeMarker(it.poiId) }
        hub.pois.clearFromMap(mapView)
        hub.pois.replaceItems(services)
        refreshMarkers(this, null, true, null)
    }

    fun setCircleRadius(meters: Double) = radiusCircle.setRadius(meters)

    fun toggleCircleMode(enabled: Boolean) = radiusCircle.setEnabled(enabled)

    /**
     * Refits the camera to the navigation preview's line, or without a preview to the drawn route,
     * keeping the bottom fraction of the map free.
     */
    fun recalculatePreviewRoutesZoom(percentage: Double, hard: Boolean) {
        val preview = hub.preview
        // Preview points win; only without a preview are the drawn route lines read, and lines no
        // longer valid are skipped.
        val points = if (preview != null) {
            NavigationPreviewOptions.toPoints(preview.throughRoutes).map { it.toPoint() }
        } else {
            routePolylines.filter { it.isValid }.flatMap { it.geometry.points }
        }
        fitCameraToRoute(this, points, percentage)
    }

    /** Moves one promo car to {coords[lat,lng], course, speed} on the layer's handler. */
    fun updatePromoCar(id: Int, coordinates: Map<String, Any>) {
        // The update runs on markerLayer's handler, not on the calling thread.
        markerLayer.handler.post(DispatchTask(markerLayer, id, coordinates, 6))
    }

    fun setPremiumPins(data: Map<String, Any>?) {
        premiumPins.mainHandler.post(DispatchRunnable(18, premiumPins, data))
    }

    /** Fits the camera to points [{latitude, longitude}], keeping the bottom percentage free. */
    fun cameraToPoints(args: Map<String, Any>) {
        // Entries that are not maps or lack a numeric latitude or longitude are dropped silently;
        // a missing or non-numeric percentage is passed on as null.
        val points = (args["points"] as? List<*>).orEmpty().mapNotNull { p ->
            val m = p as? Map<*, *> ?: return@mapNotNull null
            val lat = (m["latitude"] as? Number)?.toDouble() ?: return@mapNotNull null
            val lng = (m["longitude"] as? Number)?.toDouble() ?: return@mapNotNull null
            Point(lat, lng)
        }
        fitCameraToRoute(this, points, (args["percentage"] as? Number)?.toDouble())
    }

    /** Adds locations and hubs to the caches and redraws. */
    fun addMarkers(args: Map<String, Any>) {
        @Suppress("UNCHECKED_CAST")
        val locations = (args["locations"] as? List<*>).orEmpty().mapNotNull { (it as? Map<String, Any?>)?.let(StationJsonParser::parse) }
        @Suppress("UNCHECKED_CAST")
        val hubs = (args["hubs"] as? List<*>).orEmpty().mapNotNull { h ->
            try { (h as? Map<String, Any?>)?.let { AddressPoint(it) } } catch (e: IllegalArgumentException) { null }
        }
        // A station or hub already on the map takes the new data as an update does.
        locations.filter { hub.stations.entriesById[it.id] != null }.forEach(renderer::updateObject)
        hubs.forEach { hub.addresses.entriesById[it.id]?.item = it }
        // Updates for entries already drawn are applied before the items are added, so the same
        // refresh shows the new data.
        hub.stations.addItems(locations)
        hub.addresses.addItems(hubs)
        refreshMarkers(this, null, true, null)
    }

    /** Removes the drawn route lines and route markers and the preview, then redraws. */
    fun clearAllRoutes(args: ClearRoutesArgs) {
        val root = mapView.mapWindow.map.mapObjects
        // Each list is emptied through removeAll with a MapObjectRemover over the root collection;
        // preview and routes are both gone before the redraw.
        routePolylines.removeAll(MapObjectRemover(root, 0))
        alternativePolylines.removeAll(MapObjectRemover(root, 1))
        routeMarkers.removeAll(MapObjectRemover(root, 2))
        hub.preview = null
        refreshMarkers(this, null, true, null)
    }

    /** Draws the route line, labels it with its length and fits the camera to it. */
    fun drawRoutes(routes: SuggestionCollectionFactory) {
        val points = routes.points.map { it.toPoint() }
        // createRoutePolyline returns a pair: the second value is the polyline kept for later
        // clearing, the first is handed to the distance label.
        val line = createRoutePolyline(this, ArrayList(points))
        routePolylines.add(line.second)
        // The length is the sum over consecutive points, e.g. legs of 2 km and 3 km give 5 km; a
        // single point gives 0.
        RouteDistanceLabel(routes.points.zipWithNext(GeoDistance::kilometers).sum(), this)(line.first)
        fitCameraToRoute(this, points, routes.percentage)
    }

    /** Steps the zoom by one level around the current target. */
    fun zoom(zoomIn: Boolean) {
        val position = mapView.mapWindow.map.cameraPosition
        // Goes through moveTo, so the clamp holds: at zoom 21 zooming in stays at 21, and at 2
        // zooming out stays at 2.
        moveTo(position.target.toGeoPoint(), position.zoom + if (zoomIn) 1.0 else -1.0)
    }

    fun onPause() = pauseMap()

    fun onViewAttachedToWindow() {
        // The overlay is attached on every attach, and the map is restarted only after it has been
        // marked stopped.
        attachOverlay()
        if (stopped) {
            mapView.onStart()
            stopped = false
        }
    }

    /** Adds the id to the viewed ids, or makes it the only one, and redraws. */
    fun setViewingLocation(id: Int, isAppend: Boolean) {
        // Example: with ids {3, 4}, id 5 gives {5} when not appending and {3, 4, 5} when
        // appending.
        if (!isAppend) hub.selection.ids.clear()
        hub.selection.ids.add(id)
        refreshMarkers(this, null, true, null)
    }

    /** Turns the test spinner of a location (or, with type "hub", a hub's locations) on or off. */
    fun toggleSpinner(id: Int, type: String, isEnabled: Boolean) {
        if (type == "hub") {
            // An unknown id changes nothing, yet the markers are still redrawn.
            hub.addresses.itemsById[id]?.addresses?.forEach { it.canShowTestSpinner = isEnabled }
        } else {
            hub.stations.itemsById[id]?.canShowTestSpinner = isEnabled
        }
        refreshMarkers(this, null, true, null)
    }

    /** Shows a debug balloon at coords, replacing the previous one; null only removes it. */
    fun addTestBalloon(coords: GeoPoint?) {
        val objects = mapView.mapWindow.map.mapObjects
        selectionMarker?.let { if (it.isValid) objects.remove(it) }
        // The balloon is a 60 px image from drawCircleImage.
        selectionMarker = coords?.let { objects.addPlacemark(it.toPoint()).apply { setIcon(drawCircleImage(context, 60)) } }
    }

    fun updateLocation(location: SmallAddress, type: String) = renderer.onChange(location, type)

    /** Stores the user position for the distance labels and redraws. */
    fun setUserPosition(position: GeoPoint?) {
        // Null clears both hub.center and centerPoint.
        hub.center = position
        centerPoint = position?.toPoint()
        refreshMarkers(this, null, true, null)
    }

    /** Moves the camera to coords {latitude, longitude}, at zoom when given. */
    fun setCameraForRoutePoint(args: Map<String, Any>) {
        // Without valid coords nothing moves; without a numeric zoom the current camera zoom is
        // kept.
        val coords = args["coords"] as? Map<*, *> ?: return
        val lat = (coords["latitude"] as? Number)?.toDouble() ?: return
        val lng = (coords["longitude"] as? Number)?.toDouble() ?: return
        val zoom = (args["zoom"] as? Number)?.toDouble() ?: mapView.mapWindow.map.cameraPosition.zoom.toDouble()
        moveTo(GeoPoint(lat, lng), zoom)
    }

    // ---------------- configureView ----------------
    fun configureView() {
        val v = mapView
        try {
            v.isClickable = true
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            v.elevation = 0f
            // translationZ and the hardware layer apply only from API 28; all steps share one try,
            // so a throwing setter skips the ones after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                v.translationZ = 0f
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            v.setBackgroundColor(Color.TRANSPARENT)
        } catch (ignored: Exception) {}
    }

    companion object {
        // ---------------- refreshMarkers ----------------
        @JvmStatic
        fun refreshMarkers(view: YandexMapView, zoom: Int? = null, forceNotify: Boolean = false, scaleHint: Int? = null) {
            // An explicit zoom replaces getZoomLevel for the unchanged check.
            val zoomLevel = zoom ?: view.getZoomLevel()
            // hub.zoom takes the raw camera zoom before any return, so the pending path records it
            // too.
            view.hub.zoom = view.mapView.map.cameraPosition.zoom
            if (view.suggestionsPending) {
                val pendingRef = view.pendingIds
                if (pendingRef != null && pendingRef.isNotEmpty()) {
                    CoroutineLauncher.launch(MapLayerSyncJob(view, pendingRef))
                }
                return
            }
            // Example: last level 12, current 12, forceNotify false and no scaleHint gives true;
            // any scaleHint, a forced call or another level gives false.
            val zoomUnchanged = !forceNotify && scaleHint == null && zoomLevel == view.lastZoomLevel
            view.lastZoomLevel = zoomLevel
            val fallbacks = GeoSearch.lock.pinSettings
            val locationFallback = fallbacks.locations
            val serviceFallback = fallbacks.services
            // In range means a fallback is configured, its bitmap is cached and the camera is
            // below its zoom; e.g. fallback zoom 9 gives true at 8.5 and false at 9.2, and that
            // flip forces needClear.
            val locationInRange = locationFallback != null && locationFallback.cachedBitmap() != null && view.hub.zoom < locationFallback.zoom
            val serviceInRange = serviceFallback != null && serviceFallback.cachedBitmap() != null && view.hub.zoom < serviceFallback.zoom
            // shared with the location job, which may also request a full icon refresh
            val needClear = Ref.BooleanRef()
            needClear.element = forceNotify
            if (locationInRange != view.wasLocationInRange || serviceInRange != view.wasServiceInRange) {
                needClear.element = true
            }
            view.wasLocationInRange = locationInRange
            view.wasServiceInRange = serviceInRange
            if (view.hub.filters.enabledLayers.contains("LOCATIONS")) {
                CoroutineLauncher.launch(CameraMoveJob(view, needClear, scaleHint, zoomUnchanged))
            } else {
                // With the layer off its pins and their edge markers leave the map; their items stay
                // for when it is on again.
                view.hub.stations.items.filter { it.isPinned() }.forEach { view.markerOverlay?.removeMarker(it.id) }
                view.hub.addresses.items.forEach { h -> h.getInfo()?.let { view.markerOverlay?.removeMarker(it.id) } }
                view.hub.stations.clearFromMap(view.mapView)
                view.hub.addresses.clearFromMap(view.mapView)
            }
            // service markers
            run {
                val clearAll = needClear.element
                val hub = view.hub
                // Ids of the current services whose serviceIcons entry is marked sticky.
                val stickySet = hub.pois.items.filter { GeoSearch.lock.serviceIcons.get(it.poiId.toString())?.sticky == true }
                    .map { it.poiId }.toSet()
                val showAll = hub.filters.enabledLayers.contains("SERVICES")
                // With the layer off and no sticky service, the whole service block returns
                // without touching any service placemark.
                if (!showAll && stickySet.isEmpty()) return@run
                val mapView = view.mapView
                val bounds = mapView.map.visibleRegion
                val currentScale = view.getMarkerScale()
                val map = mapView.map
                val cameraZoom = map.cameraPosition.zoom
                // Overlap labels are computed only in detailed mode or at a zoom level where
                // MapScales reports full scale.
                val detailed = hub.isDetailed() || MapScales.isFullScaleAt(cameraZoom.toInt())
                val batch = view.buildRenderBatch(currentScale)
                // Example: 480 dpi gives 3.0, 160 dpi gives 1.0.
                val density = view.context.resources.displayMetrics.densityDpi / 160f
                // First pass: with the layer off, non-sticky services leave the map; any
                // off-screen service leaves; sticky services outside the overlay's radius also
                // lose their edge marker.
                for (entry in hub.pois.entries) {
                    if (!showAll && entry.data.poiId !in stickySet) {
                        val obj = entry.mapObject
                        if (obj.isValid) {
                            map.mapObjects.remove(obj)
                        }
                        hub.pois.removeById(entry.data.poiId)
                    } else {
                        val visible = MapGeometry.isPointVisible(map, entry.data.getPoint())
                        val obj = entry.mapObject
                        if (!visible) {
                            if (obj.isValid) {
                                try { map.mapObjects.remove(obj) } catch (ignored: Exception) {}
                            }
                            hub.pois.removeById(entry.data.poiId)
                        }
                        val pt = entry.data.getPoint()
                        if (view.markerOverlay != null) {
                            val id = entry.data.poiId
                            val sticky = GeoSearch.lock.serviceIcons.get(id.toString())?.sticky ?: false
                            if (sticky) {
                                val overlay = view.markerOverlay
                                if (overlay != null && overlay.isOutsideServiceRadius(entry.data.poiId, pt.toPoint())) {
                                    if (obj.isValid) {
                                        try { map.mapObjects.remove(obj) } catch (ignored: Exception) {}
                                    }
                                    hub.pois.removeById(entry.data.poiId)
                                    view.markerOverlay?.removeMarker(entry.data.poiId)
                                } else {
                                    view.updateMarker(entry.data)
                                }
                            }
                        }
                    }
                }
                hub.pois.adjustCount(0)
                val tap = view.objectTapHandler
                val factory = view.layers
                // Second pass: a visible entry is restyled only on a forced clear, a changed scale
                // or a flipped overlap flag, so unchanged markers keep their icons.
                for (entry in hub.pois.entries) {
                    if (!MapGeometry.isPointVisible(map, entry.data.getPoint()))
                        continue
                    val allow = entry.data.canShowOverlap
                    val scale = MarkerOverlapParameters(cameraZoom, currentScale, hub.isDetailed())
                    val screen = MapGeometry.toScreenPoint(mapView.mapWindow, entry.data.getPoint())
                    entry.data.canShowOverlap = if (detailed) batch.isPositionFree(screen, cameraZoom, scale) else false
                    val obj = entry.mapObject
                    if (clearAll || entry.lastScale != currentScale || allow != entry.data.canShowOverlap) {
                        val icon = factory.streetMarkerFactory.createMarkerIcon(entry.data, currentScale)
                        ErrorHandler.bindStyle(view.errorHandler, obj, icon)
                        entry.lastScale = currentScale
                    }
                    obj.addTapListener(tap)
                }
                val index = hub.pois.index
                val topRight = MapGeometry.toGeoPoint(bounds.topRight)
                val bottomLeft = MapGeometry.toGeoPoint(bounds.bottomLeft)
                val region = BoundsQuery(topRight, bottomLeft)
                try {
                    // Candidates come from the spatial index over the visible bounds; with the
                    // layer off they are replaced by the sticky items only.
                    var list: List<PoiService> = index.select(index.query(region), StickyModelMapper(view, 2))
                    if (!showAll) {
                        list = hub.pois.items.filter { it.poiId in stickySet }.toMutableList()
                    }
                    hub.pois.adjustCount(list.size)
                    for (svc in list) {
                        // Services already drawn were handled in the passes above.
                        if (hub.pois.entriesById[svc.poiId] != null) continue
                        val pt = svc.getPoint().toPoint()
                        if (!MapGeometry.isPointVisible(map, svc.getPoint())) continue
                        val overlay = view.markerOverlay
                        val id = svc.poiId
                        if (overlay != null) {
                            val sticky = GeoSearch.lock.serviceIcons.get(id.toString())?.sticky ?: false
                            if (sticky) {
                                val geo = svc.getPoint()
                                if (view.markerOverlay?.isOutsideServiceRadius(svc.poiId, geo.toPoint()) == true) {
                                    view.markerOverlay?.removeMarker(id)
                                } else {
                                    view.updateMarker(svc)
                                }
                            }
                        }
                        val screen = MapGeometry.toScreenPoint(mapView.mapWindow, svc.getPoint())
                        val scale = MarkerOverlapParameters(cameraZoom, currentScale, hub.isDetailed())
                        svc.canShowOverlap = if (detailed) batch.isPositionFree(screen, cameraZoom, scale) else false
                        val icon = factory.streetMarkerFactory.createMarkerIcon(svc, currentScale)
                        val placemark = map.mapObjects.addPlacemark()
                        placemark.setGeometry(pt)
                        placemark.isDraggable = false
                        placemark.setUserData(mapOf("id" to id, "type" to "service"))
                        // Services sit at z 150, above suggestions at z 5.
                        placemark.zIndex = 150f
                        placemark.addTapListener(tap)
                        val ent = MapObjectEntry(placemark, svc, currentScale)
                        hub.pois.addEntry(ent)
                        ErrorHandler.bindStyle(view.errorHandler, placemark, icon)
                        // key: type tag 3 in the upper 32 bits, service id in the lower 32 bits
                        batch.addSample(
                            screen,
                            (3L shl 32) or (id.toLong() and 0xffffffffL),
                            factory.streetMarkerFactory.labelFor(svc, currentScale, density),
                            false
                        )
                    }
                } catch (ignored: Throwable) {}
            }
            // layer entities
            run {
                val clearAll = needClear.element
                val hub = view.hub
                // Entities are shown according to the filters' selected ids.
                val enabled = hub.filters.selectedIds.toSet()
                val mapView = view.mapView
                val map = mapView.mapWindow.map
                val objs = map.mapObjects
                val cameraZoom = map.cameraPosition.zoom
                val items = hub.layerEntities.items
                val filtered = items.filter { view.isEntityVisible(it, enabled, cameraZoom) }
                // With nothing visible, every entity placemark still valid is removed and the id
                // map emptied.
                if (filtered.isEmpty()) {
                    for (entry in hub.layerEntities.entries) {
                        val obj = entry.mapObject
                        if (obj.isValid) {
                            objs.remove(obj)
                        }
                    }
                    hub.layerEntities.entriesById.clear()
                } else {
                    val z = view.getZoomLevel()
                    // The scale comes from the integer zoom level, not the raw camera zoom.
                    val appliedScale = MapScales.scaleForZoom(z, false)
                    val detailed = hub.isDetailed() || MapScales.isFullScaleAt(z)
                    // Iterates over a copy, because removeById changes the entries while the loop
                    // runs.
                    for (entry in hub.layerEntities.entries.toList()) {
                        val obj = entry.mapObject
                        if (!obj.isValid) continue
                        val vis = view.isEntityVisible(entry.data, enabled, cameraZoom)
                        val onScreen = MapGeometry.isPointVisible(map, entry.data.getPoint())
                        if (!vis || !onScreen) {
                            objs.remove(obj)
                            hub.layerEntities.removeById(entry.data.entityId)
                        }
                    }
                    val newEntities = filtered.filter { hub.layerEntities.entriesById[it.entityId] == null }
                    val newPoints = newEntities.map { it.getPoint() }
                    val stationPoints = hub.stations.entries.map { it.data.getPoint() }
                    val addressPoints = hub.addresses.entries.map { it.data.getPoint() }
                    val poiPoints = hub.pois.entries.map { it.data.getPoint() }
                    val layerPoints = hub.layerEntities.entries.mapNotNull { if (it.mapObject.isValid) it.data.getPoint() else null }
                    // Every drawn station, address, service and entity point plus the new entity
                    // points, in screen coordinates, seeds the collision batch that isPositionFree
                    // tests against.
                    val exclusions = stationPoints + addressPoints + poiPoints + layerPoints + newPoints
                    val screenExclusions = MapGeometry.toScreenPoints(mapView.mapWindow, exclusions).toMutableList()
                    val anchors = CollisionBatch(screenExclusions, ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList())
                    val tap = view.objectTapHandler
                    for (entry in hub.layerEntities.entries) {
                        val obj = entry.mapObject
                        if (!obj.isValid) continue
                        // Removing before adding keeps a single registration of the tap listener.
                        obj.removeTapListener(tap)
                        obj.addTapListener(tap)
                        val scale = MarkerOverlapParameters(z.toFloat(), appliedScale, hub.isDetailed())
                        val screen = MapGeometry.toScreenPoint(mapView.mapWindow, entry.data.getPoint())
                        val old = entry.data.canShowOverlap
                        entry.data.canShowOverlap = detailed && anchors.isPositionFree(screen, z.toFloat(), scale)
                        // clearAll carries the forced refresh from needClear, so threshold
                        // crossings rebuild these icons too.
                        if (entry.lastScale != appliedScale || old != entry.data.canShowOverlap || clearAll) {
                            entry.lastScale = appliedScale
                            val icon = view.createMarkerImage(entry.data, appliedScale)
                            obj.setIcon(icon.first, IconStyle().setAnchor(icon.second))
                        }
                    }
                    for (le in filtered) {
                        if (hub.layerEntities.entriesById[le.entityId] != null) continue
                        if (!MapGeometry.isPointVisible(map, le.getPoint())) continue
                        val screen = MapGeometry.toScreenPoint(mapView.mapWindow, le.getPoint())
                        val scale = MarkerOverlapParameters(z.toFloat(), appliedScale, hub.isDetailed())
                        le.canShowOverlap = detailed && anchors.isPositionFree(screen, z.toFloat(), scale)
                        val placemark = objs.addPlacemark()
                        placemark.geometry = le.getPoint().toPoint()
                        placemark.isDraggable = false
                        // The entity itself is the user data, while services and suggestions carry
                        // an id and type map.
                        placemark.setUserData(le)
                        placemark.zIndex = 150f
                        placemark.addTapListener(tap)
                        val icon = view.createMarkerImage(le, appliedScale)
                        placemark.setIcon(icon.first, IconStyle().setAnchor(icon.second))
                        val ent = MapObjectEntry(placemark, le, appliedScale)
                        hub.layerEntities.addEntry(ent)
                    }
                }
            }
            // suggestions
            if (view.hub.filters.isSuggestionsEnabled()) {
                val mapView = view.mapView
                val bounds = mapView.map.visibleRegion
                val currentScale = view.getMarkerScale()
                val map = mapView.map
                val hub = view.hub
                for (entry in hub.suggestions.entries) {
                    if (!MapGeometry.isPointVisible(map, entry.data.getPoint())) {
                        val obj = entry.mapObject
                        if (obj.isValid) {
                            try { map.mapObjects.remove(obj) } catch (ignored: Exception) {}
                        }
                        hub.suggestions.removeById(entry.data.id)
                    }
                }
                hub.suggestions.adjustCount(0)
                val tap = view.objectTapHandler
                val factory = view.layers
                // Every visible suggestion is restyled on each pass, with no change check as for
                // services.
                for (entry in hub.suggestions.entries) {
                    if (!MapGeometry.isPointVisible(map, entry.data.getPoint())) continue
                    entry.lastScale = currentScale
                    val icon = factory.poiMarkerFactory.createSuggestionIcon(entry.data, currentScale)
                    ErrorHandler.bindStyle(view.errorHandler, entry.mapObject, icon)
                    entry.mapObject.addTapListener(tap)
                }
                val index = hub.suggestions.index
                val topRight = MapGeometry.toGeoPoint(bounds.topRight)
                val bottomLeft = MapGeometry.toGeoPoint(bounds.bottomLeft)
                val region = BoundsQuery(topRight, bottomLeft)
                try {
                    // Visible-bounds query as for services, mapped with StickyModelMapper built
                    // with 1.
                    val results = index.select<SuggestionMarkerData>(index.query(region), StickyModelMapper(view, 1))
                    hub.suggestions.adjustCount(results.size)
                    for (suggestion in results) {
                        if (hub.suggestions.entriesById[suggestion.id] != null) continue
                        val pt = suggestion.getPoint().toPoint()
                        if (!MapGeometry.isPointVisible(map, suggestion.getPoint())) continue
                        val icon = factory.poiMarkerFactory.createSuggestionIcon(suggestion, currentScale)
                        val placemark = map.mapObjects.addPlacemark()
                        placemark.setGeometry(pt)
                        placemark.isDraggable = false
                        placemark.setUserData(mapOf("id" to suggestion.id, "type" to "suggestion"))
                        placemark.zIndex = 5f
                        placemark.addTapListener(tap)
                        val ent = MapObjectEntry(placemark, suggestion, currentScale)
                        hub.suggestions.addEntry(ent)
                        ErrorHandler.bindStyle(view.errorHandler, placemark, icon)
                    }
                } catch (ignored: Throwable) {}
            }
            // The count is taken right after the synchronous work, while a launched location job
            // may still change the entries.
            val handler = view.countListener
            if (handler != null) {
                val total = view.hub.stations.entries.size
                handler.invoke(view.hub.addresses.entries.size + total)
            }
        }

        // ---------------- drawCircleImage ----------------
        fun drawCircleImage(context: Context, sizePx: Int): ImageProvider {
            // ARGB_8888 starts fully transparent, so the corners outside the circle stay clear.
            val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val circle = Paint().apply {
                color = Color.parseColor("#FF9800")
                style = Paint.Style.FILL
            }
            val r = sizePx / 2f
            canvas.drawCircle(r, r, r, circle)
            val drawable = context.getDrawable(R.drawable.ic_empty_state)
            if (drawable != null) {
                // Integer division: for 60 px, half is 15 and r is 30, so the tinted icon spans 15
                // to 45, the middle half; without the drawable only the circle is drawn.
                val half = (sizePx / 2 / 2).toFloat()
                val left = (r - half).toInt()
                val right = (r + half).toInt()
                drawable.setBounds(left, left, right, right)
                drawable.setTint(Color.WHITE)
                drawable.draw(canvas)
            }
            return ImageProvider.fromBitmap(bitmap)
        }
    }
}
