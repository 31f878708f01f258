/*
 * Gathers, for one map view, the loaded objects per layer, the hotel placemark registry and the
 * display switches that icon builders and marker passes read. Many members are getters that return
 * another member or the instance itself, so every alias reads and writes the same storage. The
 * layer list, partner ids, theme, connector filters and feature flags come from MapOptions when
 * the object is built. The other settings start at fixed defaults and callers change them. The
 * nested Selection, Cards, Registry and Configuration expose mutable collections that callers fill
 * directly.
 */
package app.mapobjects

import app.bridge.GeoPoint
import app.config.FeatureFlags
import app.map.model.AddressPoint
import app.map.model.ConnectorFilterItem
import app.map.model.Hotel
import app.map.model.LayerEntity
import app.map.model.MapObjectEntry
import app.map.model.MapOptions
import app.map.model.NavigationPreviewOptions
import app.map.model.PoiService
import app.map.model.SmallAddress
import app.map.model.SuggestionMarkerData
import spatial.ConfigurationHandler

/**
 * The per-view marker state: one object cache per layer plus the display settings the icon
 * factories and the marker passes read. Callers reach the same members under several names
 * (hub, hubVM, hubState, settings, config, filters); the aliases below join them.
 */
class HubState(options: MapOptions) {
    /**
     * stations is the only SmallAddress cache. locations, chargers and smallAddresses below return
     * this same object, and hubs and addressPoints return addresses the same way.
     */
    val stations = ObjectCache<SmallAddress>()
    val addresses = ObjectCache<AddressPoint>()
    val pois = ObjectCache<PoiService>()
    val suggestions = ObjectCache<SuggestionMarkerData>()
    val layerEntities = ObjectCache<LayerEntity>()

    val locations: ObjectCache<SmallAddress> get() = stations
    val chargers: ObjectCache<SmallAddress> get() = stations
    val smallAddresses: ObjectCache<SmallAddress> get() = stations
    val hubs: ObjectCache<AddressPoint> get() = addresses
    val addressPoints: ObjectCache<AddressPoint> get() = addresses
    val poiServices: ObjectCache<PoiService> get() = pois
    /** The render batch calls the services "hotels" (key tag 3, poiId). */
    val hotels: ObjectCache<PoiService> get() = pois

    /** The hotels set by setHotels, and their clustered placemarks. */
    val items = ArrayList<Hotel>()
    val registry = Registry()
    /**
     * Each read builds a fresh index through Registry.index, so an index fetched earlier does not
     * contain entries added after it.
     */
    val index: ConfigurationHandler get() = registry.index

    /**
     * These return the HubState itself, so settings.theme, config.theme and filters.theme are the
     * same field.
     */
    val settings: HubState get() = this
    val config: HubState get() = this
    val filters: HubState get() = this

    /** Layers shown on the map: "LOCATIONS", "SERVICES", "HOTELS". */
    val enabledLayers: MutableList<String> = options.layers.mapNotNull { it as? String }.toMutableList()
    /**
     * features is the same list object as enabledLayers, so an add through either name changes
     * both.
     */
    val features: MutableList<String> get() = enabledLayers
    /** Partner layer ids whose entities are shown (settings_layer_ids). */
    val selectedIds: MutableList<Int> = options.offlineZones.toMutableList()
    var theme: String = options.theme
    /**
     * Only the exact string "dark" counts. Any other theme value, including "Dark", reads as not
     * dark.
     */
    val isDarkTheme: Boolean get() = theme == "dark"
    var outline = false
    var isSimplified = false
    var suggestionsEnabled = true
    var connectorFilters: List<ConnectorFilterItem> = options.connectorFilter
    val flags = Flags(options.featureFlags)

    /** The user is driving: pins get no overlap cards and the driving z-order. */
    var isReady = false
    /** The layer display mode (setLayersVisibility): "default", or any other for full detail. */
    var layersMode = "default"
    /** Full detail: pins at full scale and the overlap check on. */
    val isActive: Boolean get() = layersMode != "default"
    /**
     * isDark follows layersMode, not theme. It is true whenever layers are in full detail,
     * whatever isDarkTheme says.
     */
    val isDark: Boolean get() = isActive

    var zoomLevel = 0f
    /**
     * zoom is a second name for zoomLevel, so setting either updates the one stored float.
     */
    var zoom: Float
        get() = zoomLevel
        set(value) { zoomLevel = value }
    /** The user's position, for the distance text on the cards. */
    var center: GeoPoint? = null
    var preview: NavigationPreviewOptions? = null
    /**
     * overrides reads preview, so it stays null until preview is set.
     */
    val overrides: NavigationPreviewOptions? get() = preview

    val selection = Selection()
    val zOrder: Selection get() = selection
    val cards = Cards()
    val configuration = Configuration()

    /**
     * isDetailed mirrors isActive and isNightMode mirrors isDarkTheme, so they change whenever
     * layersMode or theme change.
     */
    fun isDetailed(): Boolean = isActive
    fun isNightMode(): Boolean = isDarkTheme
    fun isSuggestionsEnabled(): Boolean = suggestionsEnabled

    class Flags(private val features: FeatureFlags) {
        /** advanced_abrp_options.can_show_all_locations */
        val isEnabled: Boolean get() = features.canShowAllLocations
        val enabled: Boolean get() = isEnabled
    }

    /** Ids kept on the map and drawn on top; stops give the route order. */
    class Selection {
        /**
         * Insertion order is kept and each id appears once. Adding an id that is already present
         * leaves its place in the order unchanged.
         */
        val ids = LinkedHashSet<Int>()
        val stops = ArrayList<Int>()

        fun priority(id: Int): Boolean = ids.contains(id)
        /**
         * indexOf returns the first match, and a miss (-1) becomes null. For example, stops [7, 3]
         * give positionOf(3) = 1 and positionOf(9) = null.
         */
        fun positionOf(id: Int): Int? = stops.indexOf(id).takeIf { it >= 0 }
        fun isOnTop(id: Int): Boolean = priority(id)
        fun topLevel(id: Int): Int? = positionOf(id)
    }

    /** Highlighted ids (halo) and ranked ids (number badge), plus listed points. */
    class Cards {
        val special = LinkedHashSet<Int>()
        val ranks = LinkedHashMap<Int, Int>()
        val points = ArrayList<GeoPoint>()

        fun isSpecial(id: Int): Boolean = special.contains(id)
        /**
         * An id without a rank gives -1. Use hasRank to tell that case apart from a stored rank of
         * -1.
         */
        fun rankOf(id: Int): Int = ranks[id] ?: -1
        fun hasRank(id: Int): Boolean = ranks.containsKey(id)
    }

    /** Hotel placemarks, in order and by hotel id. */
    class Registry {
        val entries = ArrayList<MapObjectEntry<Hotel>>()
        val entriesByKey = LinkedHashMap<Int, MapObjectEntry<Hotel>>()

        /** A spatial index of the current entries, built when asked for. */
        val index: ConfigurationHandler
            get() = ConfigurationHandler(18).also { idx -> entries.forEach { idx.insert(it) } }

        /**
         * A second entry with the same hotel id is appended to entries but replaces the first one
         * in entriesByKey, so the two collections can differ in size.
         */
        fun add(entry: MapObjectEntry<Hotel>) {
            entries.add(entry)
            entriesByKey[entry.item.id] = entry
        }
    }

    class Configuration {
        val pending = LinkedHashMap<Any?, Any?>()
        val cache = LinkedHashMap<Any?, Any?>()
    }
}
