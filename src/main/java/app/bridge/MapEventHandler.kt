/*
 * Converts two-argument map callbacks for a YandexMapBridge: debug shed statistics and circle
 * changes become events on its sink, and marker taps go to its onMarkerTap.
 */
package app.bridge

class MapEventHandler(
    val kind: Int,
    val receiver: YandexMapBridge
) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?): Unit {
        when (kind) {
            0 -> {
                // Both values may arrive as any Number and are truncated to Int, so 12.9 becomes
                // 12.
                val total = (first as Number).toInt()
                val shed = (second as Number).toInt()
                val inner = mapOf(
                    "total" to total,
                    "shed" to shed
                )
                val outer = mapOf(
                    "event" to "debug_shed_stats",
                    "provider" to "yandex",
                    "data" to inner
                )
                receiver.eventSink.invoke()?.success(outer)
            }

            // A null first argument throws before onMarkerTap is reached.
            1 -> receiver.onMarkerTap(first!!, second as String)
            else -> {
                // Other kinds report a circle change: the centre as a GeoPoint, and the radius in
                // meters as a Double.
                val center = first as GeoPoint
                val meters = (second as Number).toDouble()
                val msg = mapOf(
                    "event" to "on_circle_changed",
                    "provider" to "yandex",
                    "data" to mapOf(
                        "coords" to center.toMap(),
                        "meters" to meters
                    )
                )
                // Nothing is sent when no listener has attached to the sink.
                receiver.eventSink.invoke()?.success(msg)
            }
        }
    }
}
