/*
 * Registers itself as the handler of the route overlay channel and makes sure every call is
 * handled on the main thread, posting it there when it arrives on another thread. The companion
 * functions turn untyped channel arguments into typed values. parseCoords rejects the whole list
 * on one bad item, while parseBadges, parseNumberedPoints and parseSegments share parseLatLng and
 * drop bad entries one by one. reportMissingArgument answers a call with a BAD_ARGS error.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import app.route.Badge
import app.route.NumberedPointData
import app.route.PlacemarkData
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Connects the route overlay method channel to the map view factory. Calls are run by
 * ChannelHandler kind 2 on the route overlay of the map view named by viewId.
 */
class RouteOverlayBridge(
    messenger: BinaryMessenger,
    val viewFactory: MapViewFactory,
) : MethodChannel.MethodCallHandler {
    /**
     * The channel name must match the one used on the Flutter side. The handler is attached in
     * init, so calls can arrive as soon as the bridge is constructed.
     */
    val methodChannel = MethodChannel(messenger, "to.chargers/route_overlay")
    /**
     * Bound to the main looper; onMethodCall uses it only when a call comes in on another thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    init {
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A fresh ChannelHandler is made for every call. It is built on the calling thread but
        // invoked only after the thread check below.
        val handler = ChannelHandler(this, call, result, 2)
        // On the main thread the handler runs at once, so no extra post delays the reply;
        // otherwise it runs later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) handler() else mainHandler.post { handler() }
    }

    companion object {
        /**
         * [lat, lng] pairs. Null when any item is not a list starting with two numbers.
         */
        fun parseCoords(list: List<*>): ArrayList<Pair<Double, Double>>? {
            // Pre-sized to the input. An empty list gives an empty result, not null.
            val result = ArrayList<Pair<Double, Double>>(list.size)
            for (item in list) {
                // Example: [[55.7, 37.6], [1, "x"]] returns null at the second item because its
                // lng is not a Number. Int and Double values both pass through Number.
                val pair = item as? List<*> ?: return null
                // Elements after the first two are ignored.
                if (pair.size < 2) return null
                val lat = (pair[0] as? Number)?.toDouble() ?: return null
                val lng = (pair[1] as? Number)?.toDouble() ?: return null
                result.add(Pair(lat, lng))
            }
            return result
        }

        /** Null for a missing key or any non-numeric value. */
        fun getArgumentDouble(call: MethodCall, key: String): Double? =
            (call.argument<Any>(key) as? Number)?.toDouble()

        /** Any Number is truncated to Int; null for a missing key or any non-numeric value. */
        fun getArgumentInt(call: MethodCall, key: String): Int? =
            (call.argument<Any>(key) as? Number)?.toInt()

        /** The share of the window height hidden at the bottom, "bottomFraction". */
        fun parseBottomFraction(call: MethodCall): Double? = getArgumentDouble(call, "bottomFraction")

        fun reportMissingArgument(name: String, result: MethodChannel.Result) {
            // No details are sent; for example, name coords gives the message "coords required".
            result.error("BAD_ARGS", "$name required", null)
        }

        /** Builds one value per map entry with numeric lat/lng; other entries are skipped. */
        private inline fun <T> parseLatLng(list: List<*>, build: (Map<*, *>, Double, Double) -> T): ArrayList<T> {
            // Unlike parseCoords this never returns null: an empty list, or one with no valid
            // entries, gives an empty list.
            val result = ArrayList<T>()
            for (item in list) {
                // For example, {lat: 1, lng: "2"} is skipped, so the result can be shorter than
                // the input and its indices need not line up with it.
                val m = item as? Map<*, *> ?: continue
                val lat = (m["lat"] as? Number)?.toDouble() ?: continue
                val lng = (m["lng"] as? Number)?.toDouble() ?: continue
                result.add(build(m, lat, lng))
            }
            return result
        }

        /** {lat, lng, title, subtitle, color}. */
        fun parseBadges(list: List<*>): ArrayList<PlacemarkData> = parseLatLng(list) { m, lat, lng ->
            PlacemarkData(lat, lng, (m["title"] as? String).orEmpty(), (m["subtitle"] as? String).orEmpty(),
                (m["color"] as? String) ?: "#1F2937")
        }

        /** {lat, lng, number?, kind: "start" | "finish" | other}. */
        fun parseNumberedPoints(list: List<*>): ArrayList<NumberedPointData> = parseLatLng(list) { m, lat, lng ->
            NumberedPointData(lat, lng, (m["number"] as? Number)?.toInt(), (m["kind"] as? String).orEmpty())
        }

        /** {lat, lng, label}. */
        fun parseSegments(list: List<*>): ArrayList<Badge> = parseLatLng(list) { m, lat, lng ->
            Badge(lat, lng, (m["label"] as? String).orEmpty())
        }
    }
}
