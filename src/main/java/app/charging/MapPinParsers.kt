/*
 * Turns raw channel values from the pin settings into typed objects, returning null instead of
 * throwing on a wrong shape.
 */
package app.charging

import app.map3.MapPinFallback
import app.map3.MapPinScale

/** A custom pin {zoom, image_url}: shown instead of the markers below that zoom. */
fun parseMapPinFallback(raw: Any?): MapPinFallback? {
    val m = raw as? Map<*, *> ?: return null
    val zoom = (m["zoom"] as? Number)?.toDouble() ?: return null
    // Both keys must be present. A zoom sent as an Int is accepted and widened to Double.
    val imageUrl = m["image_url"] as? String ?: return null
    return MapPinFallback(zoom, imageUrl)
}

/** A bucket scale {factor, border}; both are required. */
fun parseSizePair(raw: Any?): MapPinScale? {
    val m = raw as? Map<*, *> ?: return null
    val factor = (m["factor"] as? Number)?.toFloat() ?: return null
    val border = (m["border"] as? Number)?.toFloat() ?: return null
    return MapPinScale(factor, border)
}

/**
 * For example, toFloatOr("3", 1f) gives 1f because a string is not a Number.
 */
fun toFloatOr(raw: Any?, default: Float): Float = (raw as? Number)?.toFloat() ?: default
