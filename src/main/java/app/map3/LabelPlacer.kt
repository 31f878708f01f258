/*
 * Decides whether the current marker's card can be drawn at `center` without touching neighbouring
 * markers. The card rect, which may be mirrored and is widened by the buffers, is compared with
 * each neighbour's rects after shifting them by that neighbour's offset from `center`. Unless
 * `compact` is set, the first pass checks the constructor's `positions`/`otherGeometries` for both
 * pins and cards. A second pass always checks the caller's `points`/`geometries` for cards only.
 * `isExcluded` filters both passes.
 */
package app.map3

import android.graphics.PointF
import android.graphics.RectF
import app.map.model.MarkerGeometry
import app.map.model.MarkerOverlapParameters

/**
 * Decides whether a marker's card can be placed without overlapping the pins or cards
 * of neighbouring markers.
 */
class LabelPlacer(
    val params: MarkerOverlapParameters,
    val zoom: Float,
    val center: PointF,
    val positions: ArrayList<PointF>,
    val otherKeys: List<Long>,
    val currentKey: Long,
    val otherGeometries: List<MarkerGeometry>,
    val groupKeys: Set<Long>
) {
    /** Returns false when the padded card rect would intersect another marker's pin or card. */
    fun canPlace(
        mirrored: Boolean,
        points: ArrayList<PointF>,
        keys: ArrayList<Long>,
        geometries: ArrayList<MarkerGeometry>,
        compact: Boolean
    ): Boolean {
        // Unless forced, a zoom above thresholdZoom refuses placement.
        if (!params.force && zoom > params.thresholdZoom) return false
        // With an empty card rect there is nothing to place, so placement is refused.
        if (params.geometry.cardRect.isEmpty) return false
        // Mirroring flips the card across the vertical axis through the marker. The edges negate
        // and swap, so a card spanning 10..60 becomes -60..-10.
        val paddedRect = if (mirrored) {
            val card = params.geometry.cardRect
            RectF(-card.right, card.top, -card.left, card.bottom)
        } else {
            RectF(params.geometry.cardRect)
        }
        // Negative insets grow the rect on every side, so a horizontal buffer of 4 widens it by 8
        // in total.
        paddedRect.inset(-params.cardHorizontalBuffer, -params.cardVerticalBuffer)
        // One rect is reused for every neighbour test instead of allocating per neighbour.
        val scratch = RectF()

        if (!compact) {
            for (index in 0 until positions.size) {
                val point = positions[index]
                // Indices past the end of `otherKeys` get key 0L.
                val key = if (index in otherKeys.indices) otherKeys[index] else 0L
                if (isExcluded(point, key)) continue

                val info = otherGeometries.getOrNull(index) ?: MarkerGeometry.EMPTY
                val dx = point.x - center.x
                val dy = point.y - center.y
                // A neighbour's pin blocks unless the pin rect is empty. It is also skipped when
                // the neighbour sits exactly at `center` and has a card.
                if ((dx != 0f || dy != 0f || info.cardRect.isEmpty) && !info.pinRect.isEmpty) {
                    scratch.set(info.pinRect)
                    scratch.offset(dx, dy)
                    if (RectF.intersects(scratch, paddedRect)) return false
                }

                // Only neighbours ordered before this marker have their cards block it. These are
                // neighbours higher up (dy < 0), on the same row to the left, or at the same spot
                // with a smaller key. So of two overlapping cards, only the later one is refused.
                val ordered = when {
                    info.cardRect.isEmpty -> false
                    dy == 0f -> if (dx == 0f) key < currentKey else dx < 0f
                    else -> dy < 0f
                }
                if (ordered) {
                    scratch.set(info.cardRect)
                    scratch.offset(dx, dy)
                    if (RectF.intersects(scratch, paddedRect)) return false
                }
            }
        }
        // Cards from the caller's lists always block in normal mode. In compact mode this is the
        // only pass, and it counts only neighbours ordered before this one.
        for (index in 0 until points.size) {
            val point = points[index]
            val key = if (index in keys.indices) keys[index] else 0L
            if (isExcluded(point, key)) continue

            val cardRect = geometries.getOrNull(index)?.cardRect ?: MarkerGeometry.EMPTY.cardRect
            if (cardRect.isEmpty) continue

            val dx = point.x - center.x
            val dy = point.y - center.y
            val ordered = when {
                dy == 0f -> if (dx == 0f) key < currentKey else dx < 0f
                else -> dy < 0f
            }
            if (compact && !ordered) continue

            scratch.set(cardRect)
            scratch.offset(dx, dy)
            if (RectF.intersects(scratch, paddedRect)) return false
        }
        return true
    }

    /** Markers at the origin, the current marker and markers of the same group are ignored. */
    fun isExcluded(point: PointF, key: Long): Boolean {
        // A point at exactly (0, 0) is treated as unplaced and skipped.
        if (point.x == 0f && point.y == 0f) return true
        if (key == currentKey) return true
        return groupKeys.isNotEmpty() && groupKeys.contains(key)
    }
}
