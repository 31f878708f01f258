/*
 * Calls the owner's mapEventCallback, if one is set, once MapKit reports the map loaded; the load
 * statistics are ignored.
 */
package app.bridge

import com.yandex.mapkit.map.MapLoadStatistics
import com.yandex.mapkit.map.MapLoadedListener

/**
 * Сообщает владельцу карты, что карта загрузилась.
 */
class MapLoadedForwarder(
    private val owner: YandexMapView,
) : MapLoadedListener {

    override fun onMapLoaded(statistics: MapLoadStatistics) {
        owner.mapEventCallback?.invoke()
    }
}
