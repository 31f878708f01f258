package app.mapobjects

import app.map.model.MapObjectEntry
import com.yandex.mapkit.mapview.MapView
import mapdata.HasPosition
import mapdata.Identifiable
import spatial.ConfigurationHandler

// Cache for one map-object layer. entriesById holds the placemarks on the map
// paired with their data item; itemsById holds every data item, which is also
// added to the spatial index. The list views are rebuilt only after a change.
class ObjectCache<T : HasPosition> {

    private var entriesList: List<MapObjectEntry<T>>? = null
    private var itemsList: List<T>? = null
    // Read-only views of the lists above, rebuilt on demand like getEntries and getItems.
    val entries: List<MapObjectEntry<T>> @JvmName("entriesView") get() = getEntries()
    val items: List<T> @JvmName("itemsView") get() = getItems()

    @JvmField val entriesById = LinkedHashMap<Int, MapObjectEntry<T>>()
    @JvmField val itemsById = LinkedHashMap<Int, T>()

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
    fun addItems(batch: List<T>) {
        for (item in batch) {
            index.insert(item)
            // A repeated id overwrites the earlier item in itemsById.
            itemsById[(item as Identifiable).id] = item
        }
        // Bumped once per call, even for an empty batch, so the next getItems rebuilds.
        itemsVersion++
    }

    fun addEntry(entry: MapObjectEntry<T>) {
        entriesById[(entry.item as Identifiable).id] = entry
        entriesVersion++
    }

    fun getEntries(): List<MapObjectEntry<T>> {
        // The list is rebuilt only when entriesById changed since the last call.
        if (cachedEntriesVersion != entriesVersion) {
            entriesList = entriesById.values.toList()
            cachedEntriesVersion = entriesVersion
        }
        return entriesList ?: emptyList()
    }

    fun getItems(): List<T> {
        if (cachedItemsVersion != itemsVersion) {
            itemsList = itemsById.values.toList()
            cachedItemsVersion = itemsVersion
        }
        return itemsList ?: emptyList()
    }

    // Rebuilds the spatial index and the by-id map from the given items only.
    fun replaceItems(data: List<T>) {
        index.allItems.clear()
        index.cells.clear()
        itemsById.clear()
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
