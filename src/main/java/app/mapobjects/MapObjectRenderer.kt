/*
 * Keeps the chargers cache in HubState and the map's placemark collection in step for one changed
 * address at a time. onChange moves the call to the main thread, drops nested calls and dispatches
 * to removeObject or updateObject. updateObject always stores the data item and its index entry,
 * then, only while LOCATIONS is shown and the renderer is not paused, checks scale, visibility and
 * filtering, gathers every charger and address placemark for the overlap check, and creates or
 * refreshes the placemark. tapListener must be assigned before updateObject creates a placemark,
 * because reading an unset lateinit property throws.
 */
package app.mapobjects

import android.os.Handler
import android.os.Looper
import app.bridge.GeoPoint
import app.bridge.MapObjectTapHandler
import app.charging.ChargerFilter
import app.charging.MapGeometry
import app.map.model.MapObjectEntry
import app.map.model.MarkerGeometry
import app.map.model.MarkerOverlapParameters
import app.map.model.SmallAddress
import app.tasks.TaskRunner
import com.yandex.mapkit.mapview.MapView
import app.icons.ErrorHandler
import app.overlap.CollisionBatch
import layer.LayerFactory

// Map-object renderer: applies single add/update/remove changes to the shared
// state HubState and to the placemarks of the LOCATIONS layer.
class MapObjectRenderer(
    private val objects: HubState,
    private val mapView: MapView,
    private val styleProvider: LayerFactory,
    private val labelManager: ErrorHandler
) {

    /**
     * Set only on the main thread while a change runs, so an onChange reached from inside
     * removeObject or updateObject returns at once.
     */
    @Volatile private var removing = false
    /**
     * When true, updateObject still updates data and index but skips all placemark work.
     */
    @Volatile var paused = false

    // Tap listener attached to every placemark this renderer creates.
    internal lateinit var tapListener: MapObjectTapHandler

    // Guards the remove/update changes.
    private val lock = Any()
    /**
     * Bound to the main looper; onChange uses it to re-post calls made from other threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Removes the address's placemark, its data item and its spatial-index entries.
    fun removeObject(location: SmallAddress) {
        val chargers = objects.chargers
        val existing2 = chargers.entriesById[location.id]
        val col = mapView.map.mapObjects
        val ph2 = existing2?.mapObject
        if (ph2 != null && ph2.isValid) col.remove(ph2)
        chargers.removeById(location.id)
        // itemsVersion is bumped only if an item was really removed, so getItems rebuilds its list
        // only then.
        if (chargers.itemsById.remove(location.id) != null) chargers.itemsVersion++
        val chargerIndex = chargers.index
        // The cell comes from the passed location's current latLng, so only that cell is scanned,
        // while allItems is scanned in full by id.
        val coordKey = chargerIndex.cellKey(location.latLng)
        chargerIndex.allItems.removeIf(IdMatcher(location, 0))
        chargerIndex.cells[coordKey]?.removeIf(IdMatcher(location, 1))
    }

    // Update a single map object for the current LOCATIONS layer.
    fun updateObject(location: SmallAddress) {
        val chargers = objects.chargers
        val existing = chargers.entriesById[location.id]
        val col = mapView.map.mapObjects
        // Stored before the feature and pause check, so data and index stay current even when
        // placemarks are not touched.
        chargers.itemsById[location.id] = location
        chargers.index.insert(location)
        chargers.entriesById[location.id]?.let { e ->
            e.item = location
            val ph = e.mapObject
            if (ph.isValid) ph.setUserData(location.toMap())
        }
        // placemarks are only refreshed or created while the LOCATIONS layer is shown and not paused
        if (!(objects.settings.features as List<*>).contains("LOCATIONS") || paused) return
        // The float zoom goes into the overlap parameters; its integer form drives scale and
        // filter checks.
        val rzSub = mapView.mapWindow.map.cameraPosition.zoom
        val rf = styleProvider.iconFactory
        val rzInt = rzSub.toInt()
        val scaleE = rf.scaleForZoom(location, rzInt)
        val inViewE = MapGeometry.isPointVisible(mapView.mapWindow.map, location.latLng)
        // Because mode is a single value, hidden and debugShedHalo can't both be true; both also
        // need enabled and isVisibleAtZoom.
        val hidden = ChargerFilter.mode == "hide" && ChargerFilter.enabled && ChargerFilter.isVisibleAtZoom(location, rzInt)
        location.debugShedHalo = ChargerFilter.mode == "halo" && ChargerFilter.enabled && ChargerFilter.isVisibleAtZoom(location, rzInt)
        // if hidden, remove the placemark from the collection and from the cache
        if (hidden) {
            chargers.entriesById[location.id]?.let { ce ->
                val pc = ce.mapObject
                if (pc.isValid) {
                    try { col.remove(pc) } catch (_: Exception) {}
                }
                chargers.removeById(location.id)
            }
        }
        // Written as !(scaleE >= 0.5f), so a NaN scale also returns here.
        if (!inViewE || hidden || !(scaleE >= 0.5f)) return
        val rzE = mapView.mapWindow.map.cameraPosition.zoom.toInt()
        // Density factor from dpi, e.g. 320 dpi / 160 gives 2.0.
        val dpiE = mapView.context.resources.displayMetrics.densityDpi / 160.0f
        // positions, keys and geometry of all placemarks, used for the overlap check
        val allExcP = ArrayList<GeoPoint>(); val chargedExcP = ArrayList<GeoPoint>()
        val allExcK = ArrayList<Long>(); val chargedExcK = ArrayList<Long>()
        val allExcA = ArrayList<MarkerGeometry>(); val chargedExcA = ArrayList<MarkerGeometry>()
        for (ce2 in chargers.getEntries()) {
            val b3 = ce2.item
            val p2 = b3.latLng
            // Tag 1 in the high 32 bits, id in the low 32; id 7 gives 4294967296 + 7 = 4294967303,
            // and the mask keeps a negative id to its low 32 bits.
            val k2 = (1L shl 32) or (b3.id.toLong() and 0xFFFFFFFFL)
            val fi = styleProvider.iconFactory
            val sc2 = fi.scaleForZoom(b3, rzE)
            val a2 = fi.getPlacemarkAnchor(b3, sc2, dpiE)
            allExcP.add(p2); allExcK.add(k2); allExcA.add(a2)
            // The charged lists hold a subset of the all lists, built in the same order.
            if (b3.isChargedHere) { chargedExcP.add(p2); chargedExcK.add(k2); chargedExcA.add(a2) }
        }
        for (ae2 in objects.addresses.getEntries()) {
            val b4 = ae2.item
            val p3 = b4.getPoint()
            // Tag 2 keeps an address key from ever equalling a charger key with the same numeric
            // id.
            val k3 = (2L shl 32) or (b4.entityId.toLong() and 0xFFFFFFFFL)
            val fc = styleProvider.clusterFactory
            val sa = fc.alphaForZoom(b4, rzE)
            val a3 = fc.getClusterAnchor(b4, sa, dpiE)
            allExcP.add(p3); allExcK.add(k3); allExcA.add(a3)
            if (b4.hasActiveAddress()) { chargedExcP.add(p3); chargedExcK.add(k3); chargedExcA.add(a3) }
        }
        // Screen points keep the order of the keys and anchors, so index i in each list refers to
        // the same placemark.
        val allExcS = MapGeometry.toScreenPoints(mapView.mapWindow, allExcP).toMutableList()
        val chargedExcS = MapGeometry.toScreenPoints(mapView.mapWindow, chargedExcP).toMutableList()
        val denseCache3 = CollisionBatch(allExcS, chargedExcS, allExcK, chargedExcK, allExcA, chargedExcA)
        // Overlap flags are computed only while settings.isReady is false; otherwise location keeps its
        // previous values.
        if (!objects.settings.isReady) {
            val dpi = mapView.context.resources.displayMetrics.densityDpi / 160.0f
            val psp = MarkerOverlapParameters(rzSub, scaleE, objects.isActive, rf.getPlacemarkSize(location), dpi, rf.computeScale(location, scaleE))
            val sp = MapGeometry.toScreenPoint(mapView.mapWindow, location.latLng)
            if (objects.isActive) {
                // ids of the placemarks sharing this charger's coordinate key
                val coordKey = ChargerFilter.coordKey(location.latitude, location.longitude)
                // The minus removes the first entry equal to location, so location isn't counted
                // as overlapping itself.
                val allInRMatchingE = (
                    objects.chargers.getEntries().map { it.item } - location
                ).filter { ChargerFilter.coordKey(it.latitude, it.longitude) == coordKey }
                val overlappingKeys3 = allInRMatchingE.map { it.id }.distinct()
                // isChanged may return null; == true sends null to the resolveOverlap branch.
                if (ChargerFilter.isChanged(location.id, overlappingKeys3) == true) {
                    location.canShowOverlap = false; location.helperOnLeft = true
                } else {
                    val isCharged3 = location.isChargedHere
                    // Same key format as the charger keys collected above, so location is matched
                    // against its own entry.
                    val k3 = (1L shl 32) or (location.id.toLong() and 0xFFFFFFFFL)
                    val filterRx = ChargerFilter.buildKeySet(location.id, overlappingKeys3)
                    // Returns a pair: first becomes canShowOverlap, second helperOnLeft.
                    val pair = denseCache3.resolveOverlap(sp, rzSub, psp, isCharged3, k3, filterRx)
                    location.canShowOverlap = pair.first
                    location.helperOnLeft = pair.second
                }
            } else { location.canShowOverlap = false; location.helperOnLeft = false }
        }
        val imgS = rf.getPlacemarkImage(location, scaleE)
        // existing was read before the hidden branch, the only step here that drops the entry, and
        // that branch has already returned.
        if (existing == null) {
            // create missing placemark for location
            val placemark = col.addPlacemark()
            placemark.geometry = location.latLng.toPoint()
            placemark.userData = location.toMap()
            placemark.zIndex = location.getIconSize(objects.zOrder.isOnTop(location.id), objects.zOrder.topLevel(location.id), objects.settings.isReady)
            placemark.addTapListener(tapListener)
            // addEntry bumps entriesVersion so the next getEntries includes the new placemark.
            chargers.addEntry(MapObjectEntry(placemark, location, scaleE))
            if (placemark.isValid) ErrorHandler.applyIcon(labelManager, placemark, imgS)
            return
        }
        // Returns quietly if the entry is gone.
        val entry2 = chargers.entriesById[location.id] ?: return
        entry2.item = location
        val ph3 = entry2.mapObject
        if (ph3.isValid) {
            // Same z-index formula as for a new placemark, so updates and creation agree.
            val zIndex = location.getIconSize(objects.zOrder.isOnTop(location.id), objects.zOrder.topLevel(location.id), objects.settings.isReady)
            ph3.setZIndex(zIndex)
            ErrorHandler.applyIcon(labelManager, ph3, imgS)
        }
    }

    // Applies a single "remove" or "update" change on the main thread; re-entrant calls are ignored.
    fun onChange(location: SmallAddress, change: String) {
        // Off the main thread the change is posted through TaskRunner and this call returns at
        // once; the work happens later on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(TaskRunner(this, location, change, 19))
            return
        }
        // A change arriving while another runs on the main thread is dropped, not queued.
        if (removing) return
        try {
            removing = true
            synchronized(lock) {
                // Any other value of change does nothing.
                when (change) {
                    "remove" -> removeObject(location)
                    "update" -> updateObject(location)
                }
            }
        } finally {
            // Reset in finally so an exception in remove or update doesn't block all later
            // changes.
            removing = false
        }
    }

}
