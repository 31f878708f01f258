/*
 * A plain holder that the parser fills after construction; until then, points is empty and
 * percentage is null.
 */
package app.suggest

import app.bridge.GeoPoint

/**
 * The drawRoutes arguments as RouteParser reads them: the route points and the share of the screen
 * bottom to leave uncovered (null when not given). kind and flag are kept as the parser passes them.
 */
class SuggestionCollectionFactory(
    @JvmField val kind: Int,
    @JvmField val flag: Boolean
) {
    var points: List<GeoPoint> = emptyList()
    var percentage: Double? = null
}
