/*
 * A mutable holder for the active provider, which is YANDEX unless changed.
 */
package app.config

import app.provider.MapProvider

/** Which map provider is active; RouteJsonParser builds its route type for it. */
class MapProviderConfig {
    @JvmField
    var provider: MapProvider = MapProvider.YANDEX
}
