package app.mapobjects

import app.map.model.SmallAddress
import mapdata.HasPosition
import mapdata.Identifiable

// Matches an item whose id equals the target address's id.
// mode 0 is used on the spatial index's item list, mode 1 on a single cell;
// both modes match the same way.
internal class IdMatcher(private val target: SmallAddress, private val mode: Int) : (HasPosition) -> Boolean {
    /**
     * The cast throws ClassCastException if the candidate is not Identifiable.
     */
    override fun invoke(candidate: HasPosition): Boolean {
        return when (mode) {
            0 -> (candidate as Identifiable).id == target.id
            else -> (candidate as Identifiable).id == target.id
        }
    }
}
