/*
 * Keeps parallel lists of the markers already placed and asks LabelPlacer whether a new marker's
 * card fits beside them. Callers register each placed marker with add or addSample, then query
 * with resolve, resolveOverlap or isPositionFree. The constructor copies the lists it is given, so
 * later adds never change the caller's lists.
 */
package app.overlap

import android.graphics.PointF
import app.map.model.MarkerGeometry
import app.map.model.MarkerOverlapParameters
import app.map3.LabelPlacer

/**
 * Screen positions, keys and geometry of the markers already on the map (all of them, and the
 * "active" ones whose cards rank first), used to decide whether a marker's card fits beside it.
 * Index i of each list describes the same marker.
 */
class CollisionBatch(
    points: List<PointF>,
    activePoints: List<PointF>,
    keys: List<Long>,
    activeKeys: List<Long>,
    geometry: List<MarkerGeometry>,
    activeGeometry: List<MarkerGeometry>
) {
    private val points = ArrayList(points)
    private val activePoints = ArrayList(activePoints)
    private val keys = ArrayList(keys)
    private val activeKeys = ArrayList(activeKeys)
    private val geometry = ArrayList(geometry)
    private val activeGeometry = ArrayList(activeGeometry)

    /** Registers one more marker; an active one also goes into the active lists. */
    fun add(point: PointF, key: Long, geometry: MarkerGeometry, active: Boolean) {
        // All three lists are appended together so their indices stay aligned. Every lookup
        // depends on index i meaning the same marker in each list.
        points.add(point); keys.add(key); this.geometry.add(geometry)
        if (active) {
            activePoints.add(point); activeKeys.add(key); activeGeometry.add(geometry)
        }
    }

    fun addSample(point: PointF, key: Long, geometry: MarkerGeometry, active: Boolean) = add(point, key, geometry, active)

    /**
     * Returns (card fits, card goes on the left). The card is tried on the right first, then
     * mirrored to the left. An active marker checks only the active cards that rank before it.
     */
    fun resolve(
        point: PointF,
        zoom: Float,
        params: MarkerOverlapParameters,
        active: Boolean,
        key: Long,
        groupKeys: Collection<Long>
    ): Pair<Boolean, Boolean> {
        // groupKeys becomes a set before the placer gets it, so duplicate keys collapse.
        val placer = LabelPlacer(params, zoom, point, points, keys, key, geometry, groupKeys.toSet())
        if (placer.canPlace(false, activePoints, activeKeys, activeGeometry, active)) return Pair(true, false)
        val left = placer.canPlace(true, activePoints, activeKeys, activeGeometry, active)
        // When the right side fails, the left result fills both flags. (false, false) means no
        // card fits, (true, true) means the card goes on the left, and the early return (true,
        // false) means it goes on the right.
        return Pair(left, left)
    }

    /**
     * Gives the same answer as resolve, under the name some callers use.
     */
    fun resolveOverlap(
        point: PointF,
        zoom: Float,
        params: MarkerOverlapParameters,
        active: Boolean,
        key: Long,
        groupKeys: Collection<Long>
    ): Pair<Boolean, Boolean> = resolve(point, zoom, params, active, key, groupKeys)

    /** Whether a card fits for a marker that is not in the batch itself. */
    fun isPositionFree(point: PointF, zoom: Float, params: MarkerOverlapParameters): Boolean =
        resolve(point, zoom, params, false, -1L, emptyList()).first
}
