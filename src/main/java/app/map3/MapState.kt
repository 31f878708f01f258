/*
 * A shared holder written by setCompanyIcons and read by every map view. Volatile fields and
 * concurrent maps let a write made on one thread be seen by readers on others.
 */
package app.map3

import android.graphics.Bitmap
import app.bridge.Action
import app.bridge.CardData
import java.util.concurrent.ConcurrentHashMap

/**
 * The map config shared by all views (GeoSearch.lock): the icon sets, sticky groups, pin settings
 * and sizes given by setCompanyIcons, and the hooks that redraw the views when they change.
 */
class MapState {
    /**
     * Replaced as a whole, so readers see either the old or the new icon sets, never a mix.
     */
    @JvmField @Volatile var cardData: CardData? = null
    @JvmField val stickyLocations: MutableMap<String, StickyLocationConfig> = ConcurrentHashMap()
    @JvmField @Volatile var pinSettings: MapPinsSettings = MapPinsSettings.EMPTY
    @JvmField @Volatile var pinSizes: MapPinSizes = MapPinSizes.DEFAULT

    /** True once every pin image of the current pin settings has been loaded. */
    @JvmField @Volatile var ready = false

    /** Run once the pin images are ready. */
    @JvmField var startupHandler: Action? = null

    /** Downloaded layer-entity icons by URL. */
    @JvmField val bitmapCache: MutableMap<String, Bitmap> = ConcurrentHashMap()

    /** Run whenever an icon bitmap arrives. */
    @JvmField var onIconsChanged: Action? = null

    /**
     * Reads cardData on every access and gives an empty map until card data is set.
     */
    val serviceIcons: Map<String, MapServiceIcon>
        get() = cardData?.serviceIcons ?: emptyMap()
}
