package app.mapobjects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import spatial.ConfigurationHandler

// Looks up all names concurrently in the given scope and returns the combined results.
suspend fun loadAllSuspend(scope: CoroutineScope, names: ArrayList<String>, lookup: ConfigurationHandler, callback: (Any?) -> Any?): MutableList<Any?> {
    // Every lookup starts at once; awaitAll fails if any of them fails.
    val deferreds = names.map {
        scope.async(block = NameLookup(lookup, it, callback))
    }
    // The combined results keep the order of names.
    return deferreds.awaitAll().flatten().toMutableList()
}
