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
    val methodChannel = MethodChannel(messenger, "to.chargers/route_overlay")
    val mainHandler = Handler(Looper.getMainLooper())

    init {
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val handler = ChannelHandler(this, call, result, 2)
        if (Looper.myLooper() == Looper.getMainLooper()) handler() else mainHandler.post { handler() }
    }

    companion object {
        /**
         * [lat, lng] pairs. Null when any item is not a list starting with two numbers.
         */
        fun parseCoords(list: List<*>): ArrayList<Pair<Double, Double>>? {
            val result = ArrayList<Pair<Double, Double>>(list.size)
            for (item in list) {
                val pair = item as? List<*> ?: return null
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
            result.error("BAD_ARGS", "$name required", null)
        }

        /** {lat, lng, title, subtitle, color}; entries without numeric lat/lng are skipped. */
        fun parseBadges(list: List<*>): ArrayList<PlacemarkData> {
            val result = ArrayList<PlacemarkData>()
            for (item in list) {
                val m = item as? Map<*, *> ?: continue
                val lat = (m["lat"] as? Number)?.toDouble() ?: continue
                val lng = (m["lng"] as? Number)?.toDouble() ?: continue
                val title = (m["title"] as? String).orEmpty()
                val subtitle = (m["subtitle"] as? String).orEmpty()
                val color = (m["color"] as? String) ?: "#1F2937"
                result.add(PlacemarkData(lat, lng, title, subtitle, color))
            }
            return result
        }

        /** {lat, lng, number?, kind: "start" | "finish" | other}; same skipping rule. */
        fun parseNumberedPoints(list: List<*>): ArrayList<NumberedPointData> {
            val result = ArrayList<NumberedPointData>()
            for (item in list) {
                val m = item as? Map<*, *> ?: continue
                val lat = (m["lat"] as? Number)?.toDouble() ?: continue
                val lng = (m["lng"] as? Number)?.toDouble() ?: continue
                val number = (m["number"] as? Number)?.toInt()
                val kind = (m["kind"] as? String).orEmpty()
                result.add(NumberedPointData(lat, lng, number, kind))
            }
            return result
        }

        /** {lat, lng, label}; same skipping rule. */
        fun parseSegments(list: List<*>): ArrayList<Badge> {
            val result = ArrayList<Badge>()
            for (item in list) {
                val m = item as? Map<*, *> ?: continue
                val lat = (m["lat"] as? Number)?.toDouble() ?: continue
                val lng = (m["lng"] as? Number)?.toDouble() ?: continue
                val label = (m["label"] as? String).orEmpty()
                result.add(Badge(lat, lng, label))
            }
            return result
        }
    }
}
