/*
 * Models one map location with its position, stats and display flags, and derives marker size and
 * color from them. getIconSize and getMarkerColor both first ask GeoSearch.lock.companyIcon, and a
 * non-null icon overrides the size and color. The var flags and the volatile cache are the only
 * mutable state.
 */
package app.map.model

import android.graphics.Color
import app.bridge.GeoPoint
import app.cache.CacheEntry
import mapdata.HasPosition
import mapdata.Identifiable
import app.map3.GeoSearch
import app.map3.companyIcon

data class SmallAddress(
    override val id: Int,
    val coords: List<Any?>,
    val latitude: Double,
    val longitude: Double,
    val availableID: Int,
    val maxPower: Int,
    private val accessibilityID: Int,
    val socketType: String,
    val isDeleted: Boolean,
    val stats: List<Int>,
    val cstats: Map<Int, List<Int>>?,
    val color: Int,
    val paid: Boolean,
    val isRunnable: Boolean,
    private val canShowInfo: Boolean?,
    val sortIndex: Int?,
    private val averageRating: String?,
    val company: String?,
    val isChargedHere: Boolean,

    var canShowOverlap: Boolean = false,
    var helperOnLeft: Boolean = false,
    var canShowManuallyIcon: Boolean = false,
    var canShowTestSpinner: Boolean = false,
    var debugShedHalo: Boolean = false,
    var testSpinnerPercent: Float = 0f,
) : HasPosition, Identifiable {

    /**
     * Volatile, so a write from one thread is visible to readers on other threads.
     */
    @Volatile var cache: CacheEntry<*>? = null

    val latLng: GeoPoint
        get() = GeoPoint(latitude, longitude)

    override fun getPoint(): GeoPoint = latLng

    /**
     * Branches are checked in order and the first match wins. For example, a deleted location with
     * no popup and no list index gets 3 even if it is runnable.
     */
    fun getIconSize(isPopupShown: Boolean, listIndex: Int?, isUserDriving: Boolean): Float {
        if (GeoSearch.lock.companyIcon(this) != null) return 20f
        return when {
            !isPopupShown &&
                listIndex == null &&
                (isDeleted || availableID != 0 || isUserDriving) -> 3f
            listIndex != null && listIndex > -1 -> 17f
            isPopupShown -> 16f
            isRunnable -> 15f
            socketType == "DC" -> 11f
            else -> 10f
        }
    }

    /**
     * Gives 0 for unavailable or deleted locations, and when stats has no first entry.
     */
    val firstStat: Int get() = if (availableID == 0 && !isDeleted) stats.getOrElse(0) { 0 } else 0

    fun getMarkerColor(): Int {
        var c = color
        // Later assignments overwrite earlier ones. The company icon wins, then deleted, then a
        // nonzero availableID, then the runnable check.
        if (isRunnable && !hasConsistentStats()) c = Color.parseColor("#9C27B0")
        if (availableID != 0) c = Color.parseColor("#808080")
        if (isDeleted) c = Color.parseColor("#FF0000")
        val icon = GeoSearch.lock.companyIcon(this)
        if (icon != null) c = Color.parseColor(icon.hex)
        return c
    }

    val secondStat: Int get() = if (availableID == 0 && !isDeleted) stats.getOrElse(1) { 0 } else 0

    val thirdStat: Int get() = if (availableID == 0 && !isDeleted) stats.getOrElse(2) { 0 } else 0

    /**
     * Missing entries count as 0. For example, stats [2, x, 5] gives true, while [3, x, 1] or [0,
     * x, 4] give false.
     */
    fun hasConsistentStats(): Boolean {
        val first = stats.getOrElse(0) { 0 }
        val third = stats.getOrElse(2) { 0 }
        return first > 0 && third >= first
    }

    fun isAccessible(): Boolean {
        // Unavailable or deleted locations count as accessible without any check of stats.
        if (availableID != 0 || isDeleted) return true
        val first = stats.getOrElse(0) { 0 }
        return first == 0 || hasConsistentStats()
    }

    /**
     * True when any sticky location group lists this id.
     */
    fun isInAnyGroup(): Boolean = GeoSearch.lock.stickyLocations.any { it.value.locationIds.contains(id) }

    fun toMap(): Map<String, Any?> = mapOf("id" to id, "type" to "location", "latitude" to latitude, "longitude" to longitude, "socket_type" to socketType)
}
