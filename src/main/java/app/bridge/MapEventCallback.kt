/*
 * Turns a map view's no-argument callbacks into events on the bridge's event channel, or runs a
 * wrapped callback directly.
 */
package app.bridge

/**
 * Kind 0 sends map_rendered, kind 1 sends haptic_call, and any other kind runs its receiver as a
 * plain callback.
 */
class MapEventCallback(
    val kind: Int,
    val receiver: Any
) : () -> Unit {

    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                // The sink is looked up at send time; when nothing is listening, the event is
                // dropped.
                mapOf(
                    "event" to "map_rendered",
                    "provider" to "yandex",
                    "data" to emptyMap<String, Any>()
                ).also { msg ->
                    ((receiver as YandexMapBridge).eventSink.invoke()) ?.success(msg)
                }
            }

            1 -> mapOf(
                "event" to "haptic_call",
                "provider" to "yandex",
                "data" to null
            ).also { msg ->
                ((receiver as YandexMapBridge).eventSink.invoke()) ?.success(msg)
            }

            // Kind 2 and any unlisted kind behave the same.
            2 -> (receiver as () -> Unit).invoke()

            else -> {
                (receiver as () -> Unit).invoke()
            }
        }
    }
}
