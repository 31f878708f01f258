package app.nav

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import runnables.IndexedRunnable
import app.bridge.MapViewFactory
import app.bridge.YandexMapBridge

/**
 * Connects the navigator method channel and event channel to the map view factory. Only one
 * navigator is tracked at a time, addressed by navigatorId.
 */
class NavigatorBridge(
	messenger: BinaryMessenger,
	val viewFactory: MapViewFactory
) : MethodChannel.MethodCallHandler {
	val methodChannel = MethodChannel(messenger, "to.chargers/navigator")
	val eventChannel = EventChannel(messenger, "to.chargers/navigator_events")
	/**
	 * Set only while a Dart listener is subscribed. While it is null, emitEvent drops events
	 * silently.
	 */
	var eventSink: EventChannel.EventSink? = null
	val mainHandler = Handler(Looper.getMainLooper())

	// Navigator state
	var navigatorId: Long = 0
	/**
	 * "create" fails with NO_LM while this is null. "dispose" clears it.
	 */
	var providedLocationManager: Any? = null
	val bridgeTask = IndexedRunnable(14, this)

	init {
		methodChannel.setMethodCallHandler(this)
		eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
			override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
				eventSink = events
			}

			override fun onCancel(arguments: Any?) {
				eventSink = null
			}
		})
	}

	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		// Every call is handled on the main looper, so the map and view work in the handlers runs
		// on the UI thread.
		runOnMain { handleMethodCall(call, result) }
	}

	fun runOnMain(action: () -> Unit) {
		// Runs inline when already on the main thread. Otherwise it is queued behind work already
		// posted to the main handler.
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) action() else mainHandler.post(action)
	}

	private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
		when (call.method) {
			"attachLocationManager" -> {
				// Kept for compatibility; platform LocationManager is not required
				val provider = AttachLocationManagerProvider(call, this)
				provider.result(result)
			}
			"attachUserLocation" -> {
				// mapId arrives as a string. A missing, non-numeric or unknown id answers false,
				// not an error.
				val mapId = call.argument<String>("mapId")
				val mapView = mapId?.toLongOrNull()?.let { viewFactory.getById(it) }
				if (mapView == null) {
					result.success(false)
					return
				}
				try {
					setUserLocationVisible(mapView, true)
					result.success(true)
				} catch (e: Throwable) {
					Log.e("NavigatorBridge", "attachUserLocation failed", e)
					result.success(false)
				}
			}
			"detachUserLocation" -> {
				val mapId = call.argument<String>("mapId")
				val mapView = mapId?.toLongOrNull()?.let { viewFactory.getById(it) }
				if (mapView == null) {
					result.success(false)
					return
				}
				try {
					setUserLocationVisible(mapView, false)
					result.success(true)
				} catch (e: Throwable) {
					Log.e("NavigatorBridge", "detachUserLocation failed", e)
					result.success(false)
				}
			}
			"create" -> {
				val mapId = call.argument<String>("mapId")?.toLongOrNull()
				val mapView = mapId?.let { viewFactory.getById(it) }
				// Unlike the user-location calls, a bad map id here is reported as the error
				// NO_MAP.
				if (mapId == null || mapView == null) {
					result.error("NO_MAP", "mapId is invalid", null)
					return
				}
				val provided = providedLocationManager
				if (provided == null) {
					result.error("NO_LM", "Location manager is not provided. Call attachLocationManager first", null)
					return
				}
				// The navigator id is the map id. A second "create" replaces it, and later calls
				// then address the new navigator.
				navigatorId = mapId
			// Each missing argument falls back to the default shown. Numbers are read as Number so
			// both Int and Double from Dart are accepted.
			val cfg = RouteNavigator.Config(
				enableAutoSwitching = call.argument<Boolean>("enableAutoSwitching") ?: true,
				topSpeedThreshold = call.argument<Number>("topSpeedThreshold")?.toDouble() ?: 80.0,
				northUpSpeedThreshold = call.argument<Number>("northUpSpeedThreshold")?.toDouble() ?: 1000.0,
				follow2dSpeedThreshold = call.argument<Number>("follow2dSpeedThreshold")?.toDouble() ?: 500.0,
				cameraZoom3D = call.argument<Number>("cameraZoom3D")?.toFloat() ?: 17.0f,
				cameraZoom2D = call.argument<Number>("cameraZoom2D")?.toFloat() ?: 18.0f,
				tiltDegrees3D = call.argument<Number>("tiltDegrees3D")?.toDouble() ?: 60.0,
				headingApplyDeltaDeg = call.argument<Number>("headingApplyDeltaDeg")?.toDouble() ?: 0.5
			)
				viewFactory.createNavigator(navigatorId, mapId, mapView, cfg, provided)
				viewFactory.setOnOffRouteCallback(navigatorId) { lat, lng ->
					mainHandler.post {
						emitEvent(mapOf("type" to "offRoute", "lat" to lat, "lng" to lng))
					}
				}
				result.success(true)
			}
			"dispose" -> {
				viewFactory.disposeNavigator(navigatorId)
				providedLocationManager = null
				// After dispose, every call targets id 0 until the next "create".
				navigatorId = 0
				result.success(true)
			}
			"start" -> {
				val args = call.arguments as? Map<*, *>
				val mode = (args?.get("mode") as? String) ?: "auto"
				// Missing or non-numeric coordinates fall back to the configured default centre
				// instead of failing.
				val lat = (args?.get("lat") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LAT
				val lng = (args?.get("lng") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LNG
				val bearing = (args?.get("bearing") as? Number)?.toDouble() ?: 0.0
				val speedKph = (args?.get("speedKph") as? Number)?.toDouble() ?: 0.0
				viewFactory.startNavigation(navigatorId, mode, lat, lng, bearing, speedKph)
				result.success(true)
			}
			"setSource" -> {
				val args = call.arguments as? Map<*, *>
				val lat = (args?.get("lat") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LAT
				val lng = (args?.get("lng") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LNG
				viewFactory.setSource(navigatorId, lat, lng)
				// Each source or destination change rebuilds the route immediately.
				viewFactory.buildRoute(navigatorId)
				result.success(true)
			}
			"setRoutePoints" -> {
				val args = call.arguments as? Map<*, *>
				// A missing list counts as empty, and the parser skips malformed entries.
				val raw = (args?.get("points") as? List<*>) ?: emptyList<Any>()
				val points = parseRoutePoints(raw)
				viewFactory.setNavRoutePoints(navigatorId, points)
				result.success(true)
			}
			"setRouteStops" -> {
				val args = call.arguments as? Map<*, *>
				val raw = (args?.get("stops") as? List<*>) ?: emptyList<Any>()
				val stops = parseRouteStops(raw)
				viewFactory.setNavRouteStops(navigatorId, stops)
				result.success(true)
			}
			"setRouteStopLabels" -> {
				val args = call.arguments as? Map<*, *>
				val timeLabel = args?.get("timeLabel") as? String
				val distanceLabel = args?.get("distanceLabel") as? String
				val mid = Mid(navigatorId)
				mid.init(timeLabel, distanceLabel)
				result.success(true)
			}
			"setDestination" -> {
				val args = call.arguments as? Map<*, *>
				val lat = (args?.get("lat") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LAT
				val lng = (args?.get("lng") as? Number)?.toDouble() ?: AppConfig.DEFAULT_CENTER_LNG
				viewFactory.setDestination(navigatorId, lat, lng)
				viewFactory.buildRoute(navigatorId)
				result.success(true)
			}
			"resetRoute" -> {
				viewFactory.resetRoute(navigatorId)
				result.success(true)
			}
			"changeMode" -> {
				val mode = call.argument<String>("mode") ?: "3d"
				viewFactory.setCameraMode(navigatorId, mode)
				result.success(true)
			}
			"stop" -> {
				val ok = viewFactory.stopNavigation(navigatorId)
				result.success(ok)
			}
			"focusOnPoint" -> {
				val lat = call.argument<Number>("lat")?.toDouble()
				val lng = call.argument<Number>("lng")?.toDouble()
				// lat and lng may be null here; they are passed on unchanged.
				viewFactory.focusOnPoint(navigatorId, lat, lng)
				result.success(true)
			}
			else -> result.notImplemented()
		}
	}

	/**
	 * Sink errors are logged and swallowed, so a failing listener never breaks the caller.
	 */
	fun emitEvent(map: Map<String, Any?>) {
		try {
			eventSink?.success(map)
		} catch (e: Throwable) {
			Log.e("NavigatorBridge", "eventSink.success failed", e)
		}
	}

	/**
	 * Skips entries that aren't maps or lack numeric lat/lng; bearing stays null when absent.
	 * Example: [{lat:1,lng:2},{lat:"x"}] yields one point.
	 */
	fun parseRoutePoints(list: List<*>): ArrayList<RoutePoint> {
		val result = ArrayList<RoutePoint>()
		for (item in list) {
			val m = item as? Map<*, *> ?: continue
			val lat = (m["lat"] as? Number)?.toDouble() ?: continue
			val lng = (m["lng"] as? Number)?.toDouble() ?: continue
			val b = (m["bearing"] as? Number)?.toDouble()
			result.add(RoutePoint(lat, lng, b))
		}
		return result
	}

	/**
	 * Uses the same skipping rule as points. Missing labels become empty strings, and colour
	 * defaults to "#1F2937".
	 */
	fun parseRouteStops(list: List<*>): ArrayList<RouteStop> {
		val result = ArrayList<RouteStop>()
		for (item in list) {
			val m = item as? Map<*, *> ?: continue
			val lat = (m["lat"] as? Number)?.toDouble() ?: continue
			val lng = (m["lng"] as? Number)?.toDouble() ?: continue
			val time = (m["timeLabel"] as? String).orEmpty()
			val distance = (m["distanceLabel"] as? String).orEmpty()
			val color = (m["color"] as? String) ?: "#1F2937"
			result.add(RouteStop(lat, lng, time, distance, color))
		}
		return result
	}

	companion object {
		/**
		 * Failures are only logged as warnings, so attach and detach still answer true when the
		 * layer call throws.
		 */
		fun setUserLocationVisible(mapBridge: YandexMapBridge, visible: Boolean) {
			try {
				mapBridge.controller().userLocationLayer.setVisible(visible)
			} catch (e: Throwable) {
				Log.w("NavigatorBridge", "setUserLocationVisible($visible) failed", e)
			}
		}

		/**
		 * Null for a missing key or any non-numeric value.
		 */
		fun getDouble(call: MethodCall, key: String): Double? {
			return when (val v = call.argument<Any>(key)) {
				is Number -> v.toDouble()
				null -> null
				else -> null
			}
		}
		fun getDoubleIfPresent(call: MethodCall, key: String): Double? {
			// Same result as getDouble, checked with hasArgument first.
			return if (call.hasArgument(key)) (call.argument<Any>(key)?.let { when (it) { is Number -> it.toDouble(); else -> null } }) else null
		}
	}
}
