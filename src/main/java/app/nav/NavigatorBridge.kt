package app.nav

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import R.TaskRunnable
import app.bridge.ChannelHandler
import app.bridge.MapViewFactory
import app.bridge.YandexMapBridge

/**
 * Connects the navigator method channel and event channel to the map view factory. Calls are
 * run by ChannelHandler kind 1 on the map view named by viewId; attachUserLocation and
 * detachUserLocation are answered here first, on the view named by mapId.
 */
class NavigatorBridge(
	messenger: BinaryMessenger,
	val viewFactory: MapViewFactory
) : MethodChannel.MethodCallHandler {
	val methodChannel = MethodChannel(messenger, "to.chargers/navigator")
	val eventChannel = EventChannel(messenger, "to.chargers/navigator_events")
	/**
	 * Set only while a Dart listener is subscribed. While it is null, sendEvent drops events
	 * silently.
	 */
	var eventSink: EventChannel.EventSink? = null
	val mainHandler = Handler(Looper.getMainLooper())

	/** The latest throttled event not sent yet; refreshTask sends it. */
	var pendingValue: Any? = null
	var lastEventTime = 0L
	val refreshTask = TaskRunnable(14, this)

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

	/** Answers attachUserLocation and detachUserLocation; every other method goes to ChannelHandler kind 1. */
	private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
		when (call.method) {
			"attachUserLocation" -> {
				// mapId arrives as a string. A missing, non-numeric or unknown id answers false,
				// not an error.
				val mapId = call.argument<String>("mapId")
				val mapView = mapId?.toIntOrNull()?.let { viewFactory.getController(it) }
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
				val mapView = mapId?.toIntOrNull()?.let { viewFactory.getController(it) }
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
			else -> ChannelHandler(this, call, result, 1).invoke()
		}
	}

	fun runOnMain(action: () -> Any?) {
		// Runs inline when already on the main thread. Otherwise it is queued behind work already
		// posted to the main handler.
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) action() else mainHandler.post { action() }
	}

	/**
	 * Sink errors are logged and swallowed, so a failing listener never breaks the caller.
	 */
	fun sendEvent(map: Map<String, Any?>) {
		try {
			eventSink?.success(map)
		} catch (e: Throwable) {
			Log.e("NavigatorBridge", "eventSink.success failed", e)
		}
	}

	/**
	 * Sends [map] at once when the last event went out at least EVENT_INTERVAL_MS ago. Otherwise
	 * it is kept as pendingValue, replacing any older one, and refreshTask sends it when the
	 * interval is over.
	 */
	fun sendThrottled(map: Map<String, Any?>) {
		val waiting = pendingValue != null
		pendingValue = map
		if (!waiting) {
			val wait = lastEventTime + EVENT_INTERVAL_MS - System.currentTimeMillis()
			if (wait <= 0L) refreshTask.run() else mainHandler.postDelayed(refreshTask, wait)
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
		const val EVENT_INTERVAL_MS = 100L

		/**
		 * Failures are only logged as warnings, so attach and detach still answer true when the
		 * layer call throws.
		 */
		fun setUserLocationVisible(mapBridge: YandexMapBridge, visible: Boolean) {
			try {
				mapBridge.yandexMapView.userLocation.isVisible = visible
			} catch (e: Throwable) {
				Log.w("NavigatorBridge", "setUserLocationVisible($visible) failed", e)
			}
		}

		/**
		 * Null for a missing key or any non-numeric value.
		 */
		fun getArgumentDouble(call: MethodCall, key: String): Double? {
			return when (val v = call.argument<Any>(key)) {
				is Number -> v.toDouble()
				null -> null
				else -> null
			}
		}
		fun getOptionalDouble(call: MethodCall, key: String): Double? {
			// Same result as getArgumentDouble, checked with hasArgument first.
			return if (call.hasArgument(key)) (call.argument<Any>(key)?.let { when (it) { is Number -> it.toDouble(); else -> null } }) else null
		}
	}
}
