package app.map3

/**
 * Zoom band of a pin level.
 */
data class ZoomLevel(val id: String, val minZoom: Double, val maxZoom: Double) {
    /**
     * Prints with the short name Level instead of ZoomLevel.
     */
    override fun toString(): String = "Level(id=$id, minZoom=$minZoom, maxZoom=$maxZoom)"
}
