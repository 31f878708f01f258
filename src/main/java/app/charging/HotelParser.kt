/*
 * Converts one untyped map into a Hotel, returning null when any required field is absent or has
 * the wrong runtime type, or when building the Hotel throws.
 */
package app.charging

import app.map.model.Hotel

internal object HotelParser {
    fun parseHotel(data: Map<*, *>): Hotel? = try {
        // The casts are exact, so an id that arrives as Long or a latitude that arrives as an
        // integer makes the result null rather than being converted.
        val id = data["id"] as? Int ?: return null
        val latitude = data["latitude"] as? Double ?: return null
        val longitude = data["longitude"] as? Double ?: return null
        val name = data["name"] as? String ?: return null
        val address = data["address"] as? String ?: return null
        val countryCode = data["country_code"] as? String ?: return null
        val hotelId = data["hotel_id"] as? String ?: return null
        val hotelUrl = data["hotel_url"] as? String ?: return null
        val imagesRaw = data["images"] as? List<*> ?: return null
        // A list such as ["a", 3] keeps one of its two elements after filtering, so the size check
        // fails and the hotel is rejected; a missing min_price becomes 0.
        val isBookable = data["is_bookable"] as? Boolean ?: return null
        // All images must be strings
        val images = imagesRaw.filterIsInstance<String>().takeIf { it.size == imagesRaw.size }
            ?: return null
        Hotel(
            id = id,
            latitude = latitude.toDouble(),
            longitude = longitude.toDouble(),
            name = name,
            address = address,
            countryCode = countryCode,
            hotelId = hotelId,
            hotelUrl = hotelUrl,
            images = images,
            minPrice = (data["min_price"] as? Int) ?: 0,
            isBookable = isBookable,
        )
    } catch (e: Exception) {
        // Any exception is printed and swallowed, so callers get the same null as for a missing
        // field.
        e.printStackTrace()
        null
    }
}
