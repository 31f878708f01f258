/*
 * Turns a native camera move into an on_map_move event for the Dart side, wrapping point, region
 * corners, zoom and finished with provider "yandex" and sending it through the owner's event sink.
 */
package app.bridge

/**
 * Полноценное событие on_map_move → Dart, с габаритами видимой области.
 */
class MapMoveReporter(
    private val owner: YandexMapBridge,
) : Function4<GeoPoint, Map<String, Any?>, Double, Boolean, Unit> {

    override fun invoke(
        geo: GeoPoint,
        region: Map<String, Any?>,
        zoom: Double,
        finished: Boolean,
    ) {
        val data = mapOf(
            "coords" to geo.toMap(),
            "region" to region,
            "finished" to finished,
            "reason" to "user",
            "zoom" to zoom,
        )
        // If eventSink() returns null the event is dropped silently.
        owner.eventSink()?.success(
            mapOf("event" to "on_map_move", "provider" to "yandex", "data" to data)
        )
    }
}
