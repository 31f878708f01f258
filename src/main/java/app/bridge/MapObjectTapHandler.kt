/*
 * Routes taps on map objects to the host. Kind 0 sends every tap to the host's objectTapHandler.
 * Other kinds first let the host's binder claim the object. Otherwise they turn the object's
 * userData into a map of fields and pass it, with a type string, to the host's eventHandler.
 * LayerEntity userData is flattened into a fixed set of keys, while Map userData is passed on
 * unchanged, with its type taken from the "type" entry. Every path returns true, so each tap is
 * reported as consumed.
 */
package app.bridge

import app.map.model.LayerEntity
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener

class MapObjectTapHandler(
    private val host: YandexMapView,
    private val kind: Int
) : MapObjectTapListener {
    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        if (kind == 0) {
            host.objectTapHandler.onMapObjectTap(mapObject, point)
            return true
        }
        // If the binder accepts the object, the tap ends here and no event is sent.
        if (host.binder.accepts(mapObject)) {
            return true
        }
        val entity = mapObject.userData as? LayerEntity
        if (entity != null) {
            val handler = host.eventHandler
            if (handler != null) {
                // A null zoomSizes is replaced by an empty list, so listeners on this path always
                // get a list under zoom_sizes.
                val data = mutableMapOf<String, Any?>(
                    "id" to entity.entityId,
                    "type" to "layer_entity",
                    "layer_id" to entity.layerId,
                    "title" to entity.title,
                    "description" to entity.description,
                    "icon_url" to entity.iconUrl,
                    "url" to entity.url,
                    "is_premium" to entity.isPremium,
                    "latitude" to entity.latitude,
                    "longitude" to entity.longitude,
                    "sizes" to entity.sizes,
                    "zoom_sizes" to (entity.zoomSizes ?: emptyList<Any>())
                )
                // The optional zoom keys are added only when they are set, so listeners see a
                // missing key rather than a null value.
                val zoomEnabled = entity.zoomEnabled
                if (zoomEnabled != null) {
                    data["zoom_enabled"] = zoomEnabled
                }
                val zoomMax = entity.zoomMax
                if (zoomMax != null) {
                    data["zoom_max"] = zoomMax
                }
                handler.invoke(data, "layer_entity")
            }
        } else {
            // This is an unchecked cast. userData that is not a Map becomes null and is ignored,
            // but the key and value types are not checked.
            @Suppress("UNCHECKED_CAST")
            val data = mapObject.userData as? Map<String, Any?>
            if (data != null) {
                var type = data["type"] as? String
                if (type == null) {
                    // Objects without an explicit type are only handled when they belong to a layer
                    if (!data.containsKey("layer_id")) {
                        return true
                    }
                    // For example, a map with only "layer_id" set to 5 is sent as layer_entity,
                    // while a map with only "id" set to 1 is dropped.
                    type = "layer_entity"
                }
                if (type == "location") {
                    val handler = host.eventHandler
                    if (handler != null) {
                        handler.invoke(data, type)
                    }
                } else if (type == "hub") {
                    val handler = host.eventHandler
                    if (handler != null) {
                        handler.invoke(data, type)
                    }
                } else {
                    val handler = host.eventHandler
                    if (handler != null) {
                        handler.invoke(data, type)
                    }
                }
            }
        }
        // This is also reached when userData is neither a LayerEntity nor a Map, or when there is
        // no eventHandler, so those taps are still consumed.
        return true
    }
}
