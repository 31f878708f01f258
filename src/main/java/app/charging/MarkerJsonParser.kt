/*
 * Converts a decoded JSON map into a PromoCar, or returns null when a required field is missing or
 * has the wrong type. The id, name, image_url and two numeric coordinates are required. The
 * colour, course, speed, white-background flag and sizes fall back to defaults.
 */
package app.charging

import app.map.model.PromoCar

/**
 * Manual parser for promo car marker JSON maps.
 */
object MarkerJsonParser {

    fun parse(json: Map<String, Any?>): PromoCar? {
        // The id must already be an Int; a Long or Double value makes the whole parse return null.
        val id = json["id"] as? Int ?: return null
        val name = json["name"] as? String ?: return null
        val hex = json["hex"] as? String ?: "#212529"
        val imageUrl = json["image_url"] as? String ?: return null

        val coordinates = json["coordinates"] as? Map<*, *>
        @Suppress("UNCHECKED_CAST")
        val coords = coordinates?.get("coords") as? List<Any?>
        // Only the first two elements are read, as latitude and longitude; any further elements
        // are ignored.
        if (coords == null || coords.size < 2) return null
        val lat = (coords[0] as? Number)?.toDouble() ?: return null
        val lon = (coords[1] as? Number)?.toDouble() ?: return null
        val course = (coordinates?.get("course") as? Number)?.toDouble() ?: 0.0
        val speed = (coordinates?.get("speed") as? Number)?.toDouble() ?: 0.0

        val removeWhiteBg = json["image_remove_white_bg"] as? Boolean ?: true

        @Suppress("UNCHECKED_CAST")
        val sizesJson = json["sizes"] as? List<Any?>
        // Non-numeric entries are dropped before two are taken: [100, "x", 80] gives [100, 80],
        // while [100] or a missing list gives [120, 120].
        val sizes = sizesJson?.mapNotNull { (it as? Number)?.toInt() }
            ?.take(2)
            ?.let { if (it.size < 2) listOf(120, 120) else it }
            ?: listOf(120, 120)

        return PromoCar(
            promoId = id,
            name = name,
            hex = hex,
            imageUrl = imageUrl,
            latitude = lat,
            longitude = lon,
            course = course,
            speed = speed,
            removeWhiteBackground = removeWhiteBg,
            sizes = sizes,
        )
    }
}
