/*
 * Items live in allItems, in one list per cell and, if Identifiable, in byId, so a reinsert under
 * the same id replaces the old entry everywhere. A query walks every cell, skips those whose tile
 * box misses the bounds, and tests each remaining point. select and filter apply a predicate to
 * any list.
 */
package spatial

import app.bridge.GeoPoint
import mapdata.HasPosition
import mapdata.Identifiable
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/**
 * Spatial grid index of map items. Each item sits in the cell of the Web-Mercator tile that holds
 * its point at zoom [cellPrecision]; a cell key is "x_y" of that tile.
 */
class ConfigurationHandler(@JvmField val cellPrecision: Int) {
    @JvmField val allItems = ArrayList<HasPosition>()
    @JvmField val cells = LinkedHashMap<String, MutableList<HasPosition>>()

    /**
     * Tiles per axis at the cell zoom: precision 10 gives 1024.
     */
    private val tiles: Double get() = Math.pow(2.0, cellPrecision.toDouble())

    fun cellKey(point: GeoPoint): String {
        // Latitude is clamped to the Web-Mercator limit, so a pole point gets a finite row instead
        // of an infinite y.
        val lat = point.latitude.coerceIn(-85.05112878, 85.05112878)
        val x = floor((point.longitude + 180.0) / 360.0 * tiles).toLong()
        val latRad = Math.toRadians(lat)
        // For example, at precision 1 (2 tiles), point (0, 0) gives x = floor(180/360*2) = 1 and y
        // = floor((1 - ln 1/π)/2*2) = 1, so the key is "1_1".
        val y = floor((1.0 - ln(tan(latRad) + 1.0 / kotlin.math.cos(latRad)) / PI) / 2.0 * tiles).toLong()
        return "${x}_$y"
    }

    /** The item last inserted under each id: a newer item of an id takes the place of the older one. */
    private val byId = HashMap<Int, HasPosition>()

    fun insert(item: HasPosition) {
        // put returns the item it replaces. That item is removed from allItems and from the cell
        // of its own point, which may differ from the new item's cell.
        if (item is Identifiable) byId.put(item.id, item)?.let { old ->
            allItems.remove(old)
            cells[cellKey(old.getPoint())]?.remove(old)
        }
        allItems.add(item)
        // Cells are made on first use and never dropped, even when emptied.
        cells.getOrPut(cellKey(item.getPoint())) { ArrayList() }.add(item)
    }

    /** Items of every cell that overlaps the bounds whose point lies inside the bounds. */
    fun query(bounds: BoundsQuery): List<HasPosition> {
        val result = ArrayList<HasPosition>()
        for ((key, items) in cells) {
            if (!cellOverlaps(key, bounds)) continue
            // The cell test is coarse, so every point is still checked against the exact bounds.
            for (item in items) if (bounds.contains(item.getPoint())) result.add(item)
        }
        return result
    }

    fun search(bounds: BoundsQuery): List<HasPosition> = query(bounds)

    /** The items of the list the predicate accepts; a predicate result counts only when it is true. */
    @Suppress("UNCHECKED_CAST")
    fun <T> select(list: List<*>, predicate: (T) -> Any): ArrayList<T> {
        val result = ArrayList<T>()
        // The cast is unchecked at run time, so a wrong element type fails inside the predicate;
        // only a Boolean true passes, not a string "true".
        for (item in list) if (predicate(item as T) == true) result.add(item)
        return result
    }

    fun <T> filter(list: List<*>, predicate: (T) -> Any): ArrayList<T> = select(list, predicate)

    private fun cellOverlaps(key: String, bounds: BoundsQuery): Boolean {
        val parts = key.split('_')
        val x = parts[0].toDouble()
        val y = parts[1].toDouble()
        // With 2 tiles, column 1 spans longitude 0 to 180 and row 1 starts at latitude 0.
        val west = x / tiles * 360.0 - 180.0
        val east = (x + 1) / tiles * 360.0 - 180.0
        val north = tileLatitude(y)
        val south = tileLatitude(y + 1)
        // Edges are inclusive, so a cell that only touches the bounds is still scanned.
        return west <= bounds.topRight.longitude && east >= bounds.bottomLeft.longitude &&
            south <= bounds.topRight.latitude && north >= bounds.bottomLeft.latitude
    }

    private fun tileLatitude(y: Double): Double {
        val n = PI - 2.0 * PI * y / tiles
        return Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
    }
}
