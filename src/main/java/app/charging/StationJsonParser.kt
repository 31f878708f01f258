/*
 * Builds a SmallAddress from a decoded JSON map. It returns null when a required field is missing
 * or has the wrong type, or when any exception is thrown during parsing. The id, coordinates,
 * available and accessibility ids, socket type, deletion flag, stats, color, paid and runnable
 * flags are required. max_power, cstats and charged_here have defaults, and the remaining fields
 * stay nullable.
 */
package app.charging

import android.graphics.Color
import app.map.model.SmallAddress

/**
 * Manual parser for station JSON maps.
 */
object StationJsonParser {

    fun parse(data: Map<String, Any?>): SmallAddress? {
        return try {
            val id = data["id"] as? Int ?: return null
            @Suppress("UNCHECKED_CAST")
            val coords = data["coords"] as? List<Any?> ?: return null
            // Exactly two coordinates are accepted; a non-numeric entry makes the Number cast in
            // the constructor throw, and the catch below turns that into null.
            if (coords.size != 2) return null

            val availableId = data["available_id"] as? Int ?: return null
            val maxPower = data["max_power"] as? Int ?: 0
            val accessibilityId = data["accessibility_id"] as? Int ?: return null
            val socketType = data["socket_type"] as? String ?: return null
            val isDeleted = data["is_deleted"] as? Boolean ?: return null

            @Suppress("UNCHECKED_CAST")
            val stats = data["stats"] as? List<Int> ?: return null

            @Suppress("UNCHECKED_CAST")
            val cstatsMap = data["cstats"] as? Map<Any?, Any?>
            // Keys are parsed from their string form, so "3" and 3 both become key 3. Entries with
            // a non-integer key or a non-list value are dropped, non-numeric list elements are
            // skipped, and an empty result becomes null.
            val cstats = cstatsMap?.mapNotNull { (key, value) ->
                val keyInt = key?.toString()?.toIntOrNull() ?: return@mapNotNull null
                val intList = (value as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }
                Pair(keyInt, intList ?: return@mapNotNull null)
            }?.toMap()?.takeIf { it.isNotEmpty() }

            val color = data["color"] as? String ?: return null
            val paid = data["paid"] as? Boolean ?: return null
            val isRunnable = data["is_runnable"] as? Boolean ?: return null
            val canShowInfo = data["can_show_info"] as? Boolean
            val sortIndex = data["sortIndex"] as? Int
            val averageRating = data["average_rating"] as? String
            val company = data["company"] as? String
            val chargedHere = data["charged_here"] as? Boolean ?: false

            SmallAddress(
                id = id,
                coords = coords,
                latitude = (coords[0] as Number).toDouble(),
                longitude = (coords[1] as Number).toDouble(),
                availableID = availableId,
                maxPower = maxPower,
                accessibilityID = accessibilityId,
                socketType = socketType,
                isDeleted = isDeleted,
                stats = stats,
                cstats = cstats,
                color = Color.parseColor(color),
                paid = paid,
                isRunnable = isRunnable,
                canShowInfo = canShowInfo,
                sortIndex = sortIndex,
                averageRating = averageRating,
                company = company,
                isChargedHere = chargedHere,
            )
        } catch (e: Exception) {
            // This catches failures such as Color.parseColor rejecting an unknown colour string or
            // a coordinate cast failing, prints the stack trace and returns null instead of
            // throwing.
            e.printStackTrace()
            null
        }
    }
}
