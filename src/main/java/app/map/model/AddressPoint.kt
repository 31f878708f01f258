/*
 * Builds a map hub from a JSON-like map holding an id, a two-element coordinate list and a list of
 * address maps, each turned into a SmallAddress by StationJsonParser. Missing or mistyped fields
 * and an empty address list make the constructor throw IllegalArgumentException, so the list holds
 * at least one address at construction. Colour, primary socket type and stat sums are recomputed
 * from that list on every call, while the flags, scale and lazyStyle are set from outside.
 */
package app.map.model

import android.graphics.Color
import app.bridge.GeoPoint
import app.cache.CacheEntry
import app.charging.StationJsonParser
import mapdata.HasPosition
import mapdata.Identifiable
import app.map3.GeoSearch
import app.map3.companyIcon

class AddressPoint(from: Map<String, Any?>) : HasPosition, Identifiable {

    @JvmField
    val entityId: Int

    @JvmField
    val coordinates: List<*>

    @JvmField
    val addresses: ArrayList<SmallAddress>

    /**
     * Volatile: a style entry written on one thread is visible to reads on other threads without
     * locking.
     */
    @Volatile
    @JvmField
    var lazyStyle: CacheEntry<*>? = null

    @JvmField
    var isLoaded: Boolean = false

    @JvmField
    var isVisible: Boolean = false

    override val id: Int get() {
        return entityId
    }

    override fun getPoint(): GeoPoint {
        // Elements are cast to Number only here, so a non-numeric coordinate passes construction
        // and fails with ClassCastException on the first call; element 0 is passed to GeoPoint
        // first, element 1 second.
        return GeoPoint((coordinates[0] as Number).toDouble(), (coordinates[1] as Number).toDouble())
    }

    @JvmField
    var isSelected: Boolean = false

    @JvmField
    var scale: Float = 0.0f

    /** The toggleSpinner test spinner of this hub: shown while any of its addresses shows it. */
    val canShowTestSpinner: Boolean
        get() = addresses.any { it.canShowTestSpinner }

    val testSpinnerPercent: Float
        get() = addresses.maxOfOrNull { it.testSpinnerPercent } ?: 0f

    init {
        // as? Int accepts only an Int, so an id stored as Long or Double is rejected just like a
        // missing one.
        entityId = from["id"] as? Int
            ?: throw IllegalArgumentException("Ошибка: поле 'id' отсутствует или имеет неверный тип")
        coordinates = (from["coordinates"] as? List<*>)?.takeIf { it.size == 2 }
            ?: throw IllegalArgumentException("Ошибка: поле 'coordinates' отсутствует, имеет неверный тип или содержит недостаточно значений")
        val rawAddresses = from["addresses"] as? List<*>
            ?: throw IllegalArgumentException("Ошибка: поле 'addresses' отсутствует или имеет неверный тип")

        @Suppress("UNCHECKED_CAST")
        val addressMaps = rawAddresses as List<Map<String, Any?>>
        val parsed = ArrayList<SmallAddress>()
        for (map in addressMaps) {
            val address = StationJsonParser.parse(map)
                ?: throw IllegalArgumentException("Ошибка: не удалось создать SmallAddress из одного из элементов 'addresses'")
            parsed.add(address)
        }

        require(parsed.isNotEmpty()) { "Ошибка: массив 'addresses' пуст" }
        addresses = parsed
    }

    fun hasActiveAddress(): Boolean {
        for (address in addresses) {
            if (address.isChargedHere) {
                return true
            }
        }
        return false
    }

    fun getColor(): Int {
        for (smallAddress in addresses) {
            // Any runnable, available (availableID 0), non-deleted address with inconsistent stats
            // forces one fixed colour for the whole hub, checked before the primary address's
            // colour.
            if (smallAddress.isRunnable && smallAddress.availableID == 0 && !smallAddress.isDeleted && !smallAddress.hasConsistentStats()) {
                return Color.parseColor("#9C27B0")
            }
        }
        val primaryAddress = findPrimaryAddress()
        return primaryAddress?.color ?: 0
    }

    val secondMetricSum: Int
        get() {
            // Sums secondStat over every address, and Int addition wraps silently on overflow;
            // firstMetricSum and thirdMetricSum below work the same way for their stats.
            val values = ArrayList<Int>(this.addresses.size)
            for (address in addresses) {
                val stat = address.secondStat
                values.add(stat)
            }
            return values.sum()
        }

    val firstMetricSum: Int
        get() {
            val values = ArrayList<Int>(this.addresses.size)
            for (address in addresses) {
                val stat = address.firstStat
                values.add(stat)
            }
            return values.sum()
        }

    val thirdMetricSum: Int
        get() {
            val values = ArrayList<Int>(this.addresses.size)
            for (address in addresses) {
                val stat = address.thirdStat
                values.add(stat)
            }
            return values.sum()
        }

    fun findLastMatchingAddress(): SmallAddress? {
        // Walks backwards from the end, so the last address for which companyIcon returns non-null
        // wins.
        val iterator = addresses.listIterator(addresses.size)
        while (iterator.hasPrevious()) {
            val previous = iterator.previous()
            if (GeoSearch.lock.companyIcon(previous) != null) {
                return previous
            }
        }
        return null
    }

    // Prefers an available, non-deleted address in DC, AC, LV order; otherwise the first one found.
    fun findPrimaryAddress(): SmallAddress? {
        // findAddressByType returns only the first address of each type, so later addresses
        // sharing a socketType are never candidates. Example: a deleted DC and an AC with
        // availableID 0 give AC; if neither qualifies, DC is returned as the first candidate; with
        // no DC, AC or LV address the result is null.
        val candidates = listOfNotNull(
            this.findAddressByType("DC"),
            this.findAddressByType("AC"),
            this.findAddressByType("LV")
        )

        for (candidate in candidates) {
            if (candidate.availableID == 0 && !candidate.isDeleted) {
                return candidate
            }
        }

        return candidates.firstOrNull()
    }

    fun hasAddressWithSizes(): Boolean {
        for (address in addresses) {
            val stats = address.stats
            // Requires more than two entries before reading entry 1: stats [0, 3, 1] passes, while
            // [0, 3] does not.
            if (stats.size > 2 && (stats[1] as Number).toInt() > 0) {
                return true
            }
        }
        return false
    }

    fun hasBadgeAddress(): Boolean {
        for (address in addresses) {
            if (address.isRunnable) {
                return true
            }
        }
        return false
    }

    fun findAddressByType(socketType: String): SmallAddress? {
        for (address in addresses) {
            if (address.socketType == socketType) {
                return address
            }
        }
        return null
    }

    fun getPrimaryType(): String {
        // Falls back to AC when findPrimaryAddress finds no DC, AC or LV address.
        return findPrimaryAddress()?.socketType ?: "AC"
    }
}
