package app.map3

data class MapPinBucket(
    val zoomMax: Int,
    val regular: MapPinScale,
    val premium: MapPinScale,
)
