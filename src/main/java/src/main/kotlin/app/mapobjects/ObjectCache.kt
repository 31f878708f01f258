package app.mapobjects

import app.map.model.MapObjectEntry
import com.yandex.mapkit.mapview.MapView
import mapdata.HasPosition
import mapdata.Identifiable
import spatial.ConfigurationHandler

// Cache for one map-object layer. entriesById holds the placemarks on the map
// paired with their data item; itemsById holds every data item, which is also
// added to the spatial index. The list views are rebuilt only after a change.
class ObjectCache {

    @JvmField var entries: List<MapObjectEntry>? = null
    @JvmField var items: List<HasPosition>? = null

    @JvmField val entriesById = LinkedHashMap<Int, MapObjectEntry>()
    @JvmField val itemsById = LinkedHashMap<Int, HasPosition>()

    @JvmField val index = ConfigurationHandler(18)

    @JvmField var count: Int = 0
    /**
     * Versions start at 0 and cached versions at -1, so the first getEntries or getItems call
     * always builds its list.
     */
    @JvmField var entriesVersion = 0
    @JvmField var itemsVersion = 0
    @JvmField var cachedEntriesVersion = -1
    @JvmField var cachedItemsVersion = -1

    /**
     * Each placemark's entry is removed from entriesById, but itemsById and the spatial index keep
     * their items.
     */
    fun clearFromMap(map: MapView) {
        count = 0
        for (entry in getEntries()) {
            val mo = entry.mapObject
            if (mo.isValid) {
                // A failed removal is ignored, so the remaining entries are still cleared.
                try { map.map.mapObjects.remove(mo) } catch (_: Exception) {}
            }
            val item = entry.item
            removeById((item as Identifiable).id)
        }
    }

    // Adds all items to the spatial index and the by-id map.
    fun addItems(batch: ArrayList<HasPosition>) {
        for (item in batch) {
            index.insert(item)
            // A repeated id overwrites the earlier item in itemsById.
            itemsById[(item as Identifiable).id] = item
        }
        // Bumped once per call, even for an empty batch, so the next getItems rebuilds.
        itemsVersion++
    }

    fun addEntry(entry: MapObjectEntry) {
        entriesById[(entry.item as Identifiable).id] = entry
        entriesVersion++
    }

    fun getEntries(): List<MapObjectEntry> {
        // The list is rebuilt only when entriesById changed since the last call.
        if (cachedEntriesVersion != entriesVersion) {
            entries = m6.i_2.K(entriesById.values)
            cachedEntriesVersion = entriesVersion
        }
        return entries ?: emptyList()
    }

    fun getItems(): List<HasPosition> {
        if (cachedItemsVersion != itemsVersion) {
            items = m6.i_2.K(itemsById.values)
            cachedItemsVersion = itemsVersion
        }
        return items ?: emptyList()
    }

    // Rebuilds the spatial index from the given items and adds them to the by-id map.
    fun replaceItems(data: List<HasPosition>) {
        (index.allItems as ArrayList<*>).clear()
        (index.cells as LinkedHashMap<*, *>).clear()
        // itemsById is not cleared, so items absent from data stay in it and in getItems.
        for (item in data) {
            index.insert(item)
            itemsById[(item as Identifiable).id] = item
        }
        itemsVersion++
    }

    fun removeById(id: Int) {
        // The version moves only when an entry was actually removed, so the cached list is kept
        // otherwise.
        if (entriesById.remove(id) != null) entriesVersion++
    }

    fun adjustCount(delta: Int) {
        // Derived from the current entries, not the old count: 5 entries and delta -1 give 4.
        count = getEntries().size + delta
    }
}
