package app.map3

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener

/**
 * Tap listener shared by the pins manager (kind 0) and the marker layer (any other kind).
 */
class MapTapListener(
	private val kind: Int,
	private val owner: Any
) : MapObjectTapListener {
	/**
	 * Returning true marks the tap handled; a pin without map user data returns false and passes
	 * the tap on.
	 */
	override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean = when (kind) {
		0 -> {
			// Forward the pin's raw data to the manager's callback.
			val raw = mapObject.getUserData() as? Map<*, *>
			if (raw != null) {
				(owner as PremiumPinsManager).onPinTapped?.invoke(raw)
				true
			} else {
				false
			}
		}
		else -> (owner as MarkerLayer).handleMarkerTap(mapObject)
	}
}
