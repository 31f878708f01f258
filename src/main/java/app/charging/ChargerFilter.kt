/*
 * Decides which charging stations are shown on the map and finds groups of station ids that share
 * a location. coordKey rounds coordinates into a string key. lookupKeys and lookupFlag use that
 * key to find an id list in a map supplied by the caller. They then pass the list to buildKeySet
 * or isChanged, which both accept a list only if it has at least two ids and contains the station.
 */
package app.charging

import app.map.model.SmallAddress
import app.map3.GeoSearch
import app.map3.companyIcon

/**
 * Фильтр зарядок: режим, ключи станций по координатам и видимость.
 */
object ChargerFilter {

    /** Режим фильтра, по умолчанию "off". */
    var mode: String = "off"

    var enabled: Boolean = false

    /**
     * Строит ключи для списка id, если в нём не меньше двух элементов и есть [stationId].
     *
     * Формат ключа: (1L shl 32) or (id.toLong() and 0xFFFFFFFFL)
     */
    fun buildKeySet(stationId: Int, ids: List<Any>): Set<Long> {
        // A list with fewer than two ids, or one that lacks the station, gives no keys: for
        // station 5, the lists [5] and [7, 8] both give an empty set.
        if (ids.size < 2 || !ids.contains(stationId)) {
            return emptySet()
        }
        val set = HashSet<Long>(ids.size)
        for (id in ids) {
            // Each element must be a Number, or the cast throws ClassCastException; toInt
            // truncates, so 3.9 becomes 3.
            val idLong = (id as Number).toInt().toLong()
            // The high 32 bits are fixed at 1 and the low 32 bits hold the id, so id 5 gives
            // 4294967301 and id -1 gives 8589934591.
            set.add((1L shl 32) or (idLong and 0xFFFFFFFFL))
        }
        return set
    }

    fun coordKey(lat: Double, lng: Double): String {
        // Rounding to 0.0001 degree makes nearby points share a key; for example, a latitude of
        // 55.75581 becomes 557558.
        val latPart = Math.round(lat * 10000.0)
        val lngPart = Math.round(lng * 10000.0)
        return "$latPart:$lngPart"
    }

    fun isVisibleAtZoom(address: SmallAddress, zoom: Int): Boolean {
        // Only stations at zoom 12 or lower can pass, and then only if they have no company icon,
        // are not runnable, were not charged at here and belong to no group.
        if (zoom > 12) return false
        if (GeoSearch.lock.companyIcon(address) != null) return false
        if (address.isRunnable) return false
        if (address.isChargedHere) return false
        if (address.isInAnyGroup()) return false
        val availableID = address.availableID
        // With availableID 0, a non-DC station is shown only when its id ends in 0 to 7: id 127 is
        // shown and id 128 is not.
        if (availableID != 0) return true
        if (address.socketType == "DC") return false
        val lastDigit = address.id % 10
        return lastDigit < 8
    }

    fun lookupKeys(
        address: SmallAddress,
        keysByCoord: LinkedHashMap<String, List<Any>>,
    ): Set<Long> {
        if (keysByCoord.isEmpty()) return emptySet()
        val key = coordKey(address.latitude, address.longitude)
        val ids = keysByCoord[key] ?: return emptySet()
        return buildKeySet(address.id, ids)
    }

    fun lookupFlag(
        address: SmallAddress,
        flagsByCoord: LinkedHashMap<String, List<Any>>,
    ): Boolean? {
        // Returns null for an empty map, for a coordinate with no entry, or (through isChanged)
        // for a list that does not qualify.
        if (flagsByCoord.isEmpty()) return null
        val key = coordKey(address.latitude, address.longitude)
        val ids = flagsByCoord[key] ?: return null
        return isChanged(address.id, ids)
    }

    fun isChanged(chargerId: Int, ids: List<Any>): Boolean? {
        if (ids.size < 2 || !ids.contains(chargerId)) return null
        // The first element is the reference id: for the list [10, 11], station 11 gives true and
        // station 10 gives false.
        val officialId = (ids[0] as Number).toInt()
        return chargerId != officialId
    }
}
