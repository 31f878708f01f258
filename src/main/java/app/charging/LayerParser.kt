/*
 * Builds a LayerEntity from an untyped map in which only the entity id and layer id are required.
 * Every other field falls back to an empty string, false, 0.0, a default size or null, and numeric
 * fields accept any Number and convert it.
 */
package app.charging

import app.map.model.LayerEntity

internal object LayerParser {
    fun parseLayer(data: Map<*, *>): LayerEntity? { return try {
        // sizes keeps the first two numeric entries, so [10, 20, 30] gives [10, 20] while [32]
        // falls back to [64, 64]. zoomSizes first drops malformed pairs and stays null unless at
        // least five valid pairs remain. Both zoom values are read only from the android key of
        // their map.
        LayerEntity(
            entityId = (data["id"] as? Number)?.toInt() ?: return null,
            layerId = (data["layer_id"] as? Number)?.toInt() ?: return null,
            title = data["title"] as? String ?: "",
            description = data["description"] as? String ?: "",
            iconUrl = data["icon_url"] as? String ?: "",
            url = data["url"] as? String ?: "",
            isPremium = data["is_premium"] as? Boolean ?: false,
            latitude = (data["latitude"] as? Number)?.toDouble() ?: 0.0,
            longitude = (data["longitude"] as? Number)?.toDouble() ?: 0.0,
            sizes = (data["sizes"] as? List<*>)
                ?.mapNotNull { (it as? Number)?.toInt() }
                ?.take(2)
                ?.takeIf { it.size >= 2 } ?: listOf(64, 64),
            zoomSizes = (data["zoom_sizes"] as? List<*>)?.let { list ->
                list.mapNotNull { entry ->
                    (entry as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }
                        ?.take(2)?.takeIf { it.size >= 2 }
                }.takeIf { it.size >= 5 }
            },
            zoomEnabled = ((data["zoom_enabled"] as? Map<*, *>)?.get("android") as? Number)?.toDouble(),
            zoomMax = ((data["zoom_max"] as? Map<*, *>)?.get("android") as? Number)?.toDouble(),
        )
    } catch (e: Exception) {
        // Exceptions are printed and turned into a null result.
        e.printStackTrace()
        null
    } }
}
