/*
 * Runs a filter over positioned items one spatial-index cell at a time. filterConcurrently reduces
 * the source to its distinct cell keys and passes them to loadAllSuspend. NameLookup filters the
 * items of a single cell with the callback.
 */
package app.mapobjects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import mapdata.HasPosition
import spatial.ConfigurationHandler

/** One cell of the spatial index: the items of cell [name] that [callback] accepts (returns true for). */
class NameLookup(
    private val lookup: ConfigurationHandler,
    private val name: String,
    private val callback: (Any?) -> Any?
) : suspend (CoroutineScope) -> List<Any?> {
    /**
     * A missing cell gives an empty list. An item is kept only when the callback returns exactly
     * true, so a null or non-Boolean result drops it.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Any?> =
        lookup.cells[name].orEmpty().filter { callback(it) == true }
}

/**
 * Filters the cells that hold [source]'s items with [predicate], one cell per concurrent lookup,
 * and returns the accepted items of those cells.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> filterConcurrently(
    source: List<HasPosition>,
    index: ConfigurationHandler,
    predicate: (T) -> Boolean
): MutableList<T> = coroutineScope {
    // distinct keeps one key per cell, so two source items in the same cell do not cause that cell
    // to be filtered twice.
    val names = ArrayList(source.map { index.cellKey(it.getPoint()) }.distinct())
    loadAllSuspend(this, names, index) { predicate(it as T) } as MutableList<T>
}
