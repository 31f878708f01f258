/*
 * Bridges a Flutter map to native Android code. On attach, the plugin wires a method channel, a
 * platform view factory and three helper bridges to the engine, and on detach it unwires them in
 * turn. The companion's applyMapConfig turns a raw channel payload into card icon data, sticky
 * locations, pin sizes and pin settings, and writes each into the shared GeoSearch.lock state.
 * Icon bitmaps are first filled from the IconCache2 disk cache and then requested again through
 * GeoSearch.fetchImage. Pin images load on IO coroutines, and GeoSearch.lock.ready turns true,
 * followed by startupHandler, only after every uncached pin image has reported back.
 */
package app.bridge

import android.graphics.Bitmap
import android.util.Log
import app.channel.CallbackDispatcher
import app.charging.parseMapPinFallback
import app.charging.parseSizePair
import app.charging.toFloatOr
import app.map3.GeoSearch
import app.map3.IconCache2
import app.map3.MapAddressIcon
import app.map3.MapCompanyIcon
import app.map3.MapPinBucket
import app.map3.MapPinModifier
import app.map3.MapPinModifiers
import app.map3.MapPinSizes
import app.map3.MapPinsSettings
import app.map3.MapServiceIcon
import app.map3.MarkerLabelCallback
import app.map3.PinCache
import app.map3.StickyLocationConfig
import app.map3.loadBitmap
import app.nav.NavigatorBridge
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Главный плагин, инкапсулирует:
 *   - управление кешированием иконок компаний,
 *   - обработку команд Flutter через MethodChannel,
 *   - регистрацию PlatformView.
 */
class FlutterMapPlugin : FlutterPlugin {

    /**
     * Lives in the companion, so it needs no plugin instance and works only on global objects such
     * as GeoSearch, IconCache2 and PinCache.
     */
    companion object {
        /**
         * Применяет map-config: иконки, sticky-локации, пины карты и их размеры.
         */
        fun applyMapConfig(call: Map<*, *>) {
            // A missing or non-map "data" entry becomes an empty map, so every section read from
            // it below counts as absent instead of failing.
            val data = call["data"] as? Map<*, *> ?: emptyMap<String, Any>()

            // company_icons: ключи → { hex, DC, AC }
            val companyIconsRaw = data["company_icons"] as? Map<*, *>
            // service_icons: ключи → { url?, hex?, title?, description?, corner?, sticky?, zoom?, range?, size? }
            val serviceIconsRaw = data["service_icons"] as? Map<*, *>
            // address_icons: ключи → { hex, img }
            val addressIconsRaw = data["address_icons"] as? Map<*, *>

            // A missing section is logged with a count of 0.
            Log.i("MAPPIN", "setCompanyIcons: company=${companyIconsRaw?.size ?: 0} service=${serviceIconsRaw?.size ?: 0} address=${addressIconsRaw?.size ?: 0}")

            val newData = run {
                // All three sections must be present; if any is missing, no card data is built and
                // GeoSearch.lock.cardData keeps its previous value. Sticky locations and pins are
                // still applied below.
                if (companyIconsRaw == null || serviceIconsRaw == null || addressIconsRaw == null) return@run null
                // A company entry is skipped unless hex, DC and AC are all strings; keys are cast
                // to String, so the payload must use string keys.
                val company = ConcurrentHashMap<String, MapCompanyIcon>()
                for ((key, value) in companyIconsRaw) {
                    val m = value as? Map<*, *> ?: continue
                    val hex = m["hex"] as? String ?: continue
                    val dc = m["DC"] as? String ?: continue
                    val ac = m["AC"] as? String ?: continue
                    company[key as String] = MapCompanyIcon(hex, dc, ac)
                }
                val service = ConcurrentHashMap<String, MapServiceIcon>()
                for ((key, value) in serviceIconsRaw) {
                    val m = value as? Map<*, *> ?: continue
                    // Any service entry that is a map is kept, even when every field is absent; a
                    // field of the wrong type becomes null.
                    service[key as String] = MapServiceIcon(
                        url = m["url"] as? String,
                        hex = m["hex"] as? String,
                        title = m["title"] as? String,
                        description = m["description"] as? String,
                        corner = m["corner"] as? String,
                        sticky = m["sticky"] as? Boolean,
                        zoom = m["zoom"] as? Number,
                        range = m["range"] as? Number,
                        size = m["size"] as? Number,
                    )
                }
                val address = ConcurrentHashMap<String, MapAddressIcon>()
                for ((key, value) in addressIconsRaw) {
                    val m = value as? Map<*, *> ?: continue
                    val hex = m["hex"] as? String
                    val img = m["img"] as? String
                    // Address entries need both hex and img; entries missing either are dropped.
                    if (hex != null && img != null) {
                        address[key as String] = MapAddressIcon(hex, img)
                    }
                }
                // The three maps are concurrent, and the icons in them later get their image field
                // set from fetch callbacks.
                CardData(company, service, address)
            }

            if (newData != null) {
                // The new data is published before the cache and fetch passes below, which then
                // set images on these same icon objects in place.
                GeoSearch.lock.cardData = newData

                // Warmup: считаем попадания в дисковый кеш иконок
                val allUrls = mutableListOf<String>()
                // For company icons only the DC value is treated as an image URL; AC is never
                // looked up.
                newData.companyIcons.values.forEach { allUrls.add(it.dcText) }
                newData.serviceIcons.values.forEach { svc ->
                    svc.url?.let { allUrls.add(it) }
                }
                newData.addressIcons.values.forEach { allUrls.add(it.img) }
                // Empty URLs are left out of the warm-up tally.
                val urlsToWarm = allUrls.filter { it.isNotEmpty() }

                var hits = 0
                var misses = 0
                for (url in urlsToWarm) {
                    // Each URL counts once, as a hit when the disk cache returns a bitmap and as a
                    // miss otherwise.
                    if (IconCache2.loadCachedBitmap(url) != null) hits++ else misses++
                }

                // Статистика дискового кеша без служебных .meta файлов
                val files = IconCache2.cacheDir?.listFiles()
                // Files ending in .meta are excluded; when cacheDir is unset or listFiles returns
                // null, both figures are 0.
                val (diskFiles, diskBytes) = if (files != null) {
                    val dataFiles = files.filter { !it.name.endsWith(".meta") }
                    dataFiles.size to dataFiles.sumOf { it.length() }
                } else {
                    0 to 0L
                }
                Log.i("MAPICON", "warmup: hits=$hits misses=$misses diskFiles=$diskFiles diskBytes=$diskBytes")

                // Подставляем битмапы из кеша
                for ((_, icon) in newData.companyIcons) {
                    // Only images that are still null are filled, so a bitmap already on an icon
                    // is not replaced by the cached copy.
                    if (icon.image == null) {
                        icon.image = IconCache2.loadCachedBitmap(icon.dcText)
                    }
                }
                for ((_, icon) in newData.serviceIcons) {
                    if (icon.image == null) {
                        val url = icon.url
                        // A service with no URL keeps a null image here.
                        if (url != null) {
                            icon.image = IconCache2.loadCachedBitmap(url)
                        }
                    }
                }
                for ((_, icon) in newData.addressIcons) {
                    if (icon.image == null) {
                        icon.image = IconCache2.loadCachedBitmap(icon.img)
                    }
                }

                // Each company icon is requested through GeoSearch.fetchImage; a non-null result
                // replaces the image, and the callback runs either way. The callbacks are tagged 0
                // for company, 1 for service and 2 for address icons.
                newData.companyIcons.forEach { (id, icon) ->
                    val callback = MarkerLabelCallback(id, 0)
                    GeoSearch.fetchImage(icon.dcText) { bitmap: Bitmap? ->
                        if (bitmap != null) icon.image = bitmap
                        callback.invoke(bitmap)
                    }
                }
                newData.serviceIcons.forEach { (id, icon) ->
                    val callback = MarkerLabelCallback(id, 1)
                    val url = icon.url
                    // A service without a URL still gets its callback, with null, right away.
                    if (url == null) {
                        callback.invoke(null)
                    } else {
                        GeoSearch.fetchImage(url) { bitmap: Bitmap? ->
                            if (bitmap != null) icon.image = bitmap
                            callback.invoke(bitmap)
                        }
                    }
                }
                newData.addressIcons.forEach { (id, icon) ->
                    val callback = MarkerLabelCallback(id, 2)
                    GeoSearch.fetchImage(icon.img) { bitmap: Bitmap? ->
                        if (bitmap != null) icon.image = bitmap
                        callback.invoke(bitmap)
                    }
                }
            } else {
                // Reached when any of the three sections is missing; sticky locations and pins
                // below are still processed.
                Log.w("MAPPIN", "setCompanyIcons: не распарсился (нет company/service/address_icons)")
            }

            val stickyRaw = data["sticky_locations"]
            // A sticky_locations entry that is missing or not a map leaves the current sticky
            // locations untouched.
            if (stickyRaw is Map<*, *>) {
                val stickyLocations = mutableMapOf<String, StickyLocationConfig>()
                stickyRaw.forEach { (key, value) ->
                    val config = value as? Map<*, *> ?: return@forEach
                    // Missing or non-numeric values default to range 30.0 and zoom 0.0.
                    val range = (config["range"] as? Number)?.toDouble() ?: 30.0
                    // Elements that are not Int are dropped, e.g. [3, "4", 5] gives [3, 5].
                    val locationIds = (config["location_ids"] as? List<*>)?.mapNotNull { it as? Int } ?: emptyList()
                    val emoji = config["emoji"] as? String
                    val zoom = (config["zoom"] as? Number)?.toDouble() ?: 0.0
                    stickyLocations[key as String] = StickyLocationConfig(range, locationIds, emoji, zoom)
                }
                // The old set is replaced only when at least one entry parsed, so an empty or
                // fully invalid map keeps the previous locations.
                if (stickyLocations.isNotEmpty()) {
                    GeoSearch.lock.stickyLocations.clear()
                    GeoSearch.lock.stickyLocations.putAll(stickyLocations)
                }
            }

            // --- Map pin sizes (zoom buckets + runnable/company modifiers) ---
            val mapPinSizesRaw = call["map_pin_sizes"] as? Map<*, *>
            // map_pin_sizes and map_pins are read from the top-level call map, not from "data"; a
            // missing map_pin_sizes falls back to MapPinSizes.DEFAULT.
            val mapPinSizes = if (mapPinSizesRaw == null) {
                MapPinSizes.DEFAULT
            } else {
                val bucketsRaw = mapPinSizesRaw["buckets"] as? List<*>
                // Buckets missing zoom_max, regular or premium are dropped, and the rest are
                // sorted ascending by zoomMax, e.g. zoom_max 14 then 10 becomes [10, 14].
                val buckets = bucketsRaw?.mapNotNull { it ->
                    val b = it as? Map<*, *> ?: return@mapNotNull null
                    val maxZoom = (b["zoom_max"] as? Number)?.toInt() ?: return@mapNotNull null
                    val reg = parseSizePair(b["regular"]) ?: return@mapNotNull null
                    val prem = parseSizePair(b["premium"]) ?: return@mapNotNull null
                    MapPinBucket(zoomMax = maxZoom, regular = reg, premium = prem)
                }?.sortedBy { it.zoomMax } ?: emptyList()
                // When no bucket survives, DEFAULT is used and base_size and modifiers are
                // ignored.
                if (buckets.isEmpty()) {
                    MapPinSizes.DEFAULT
                } else {
                    // base_size_android wins over base_size, with 30f as the last fallback: only
                    // base_size 28 gives 28f, neither gives 30f. Each modifier has a fixed first
                    // argument of 0.2f and a second value from the payload, defaulting to 1.0f for
                    // runnable and 1.3f for company_icon. A missing modifiers map gives
                    // MapPinModifiers.DEFAULT.
                    MapPinSizes(
                        baseSize = (mapPinSizesRaw["base_size_android"] as? Number)?.toFloat()
                            ?: (mapPinSizesRaw["base_size"] as? Number)?.toFloat()
                            ?: 30f,
                        buckets = buckets,
                        modifiers = (mapPinSizesRaw["modifiers"] as? Map<*, *>)?.let { m ->
                            MapPinModifiers(
                                runnable = MapPinModifier(0.2f, toFloatOr(m["runnable"], 1.0f)),
                                companyIcon = MapPinModifier(0.2f, toFloatOr(m["company_icon"], 1.3f))
                            )
                        } ?: MapPinModifiers.DEFAULT
                    )
                }
            }
            // Pin sizes are replaced on every call, with a default whenever the payload lacks
            // usable data.
            GeoSearch.lock.pinSizes = mapPinSizes

            // --- Map pins ---
            val mapPinsRaw = call["map_pins"] as? Map<*, *>
            // A missing map_pins entry yields MapPinsSettings.EMPTY.
            val pinSettings = if (mapPinsRaw == null) {
                MapPinsSettings.EMPTY
            } else {
                MapPinsSettings(
                    services = parseMapPinFallback(mapPinsRaw["services"]),
                    locations = parseMapPinFallback(mapPinsRaw["locations"])
                )
            }
            GeoSearch.lock.pinSettings = pinSettings
            // ready is reset before loading starts, so readers see false until every pending
            // pin image has reported back.
            GeoSearch.lock.ready = false
            // Reads back the settings just stored, so the URLs below come from this call's
            // payload.
            val currentPins = GeoSearch.lock.pinSettings
            val onPinsReady: () -> Unit = { GeoSearch.lock.ready = true; GeoSearch.lock.startupHandler?.invoke() }
            // Null image URLs are dropped, leaving zero, one or two URLs.
            val urls = listOf(
                currentPins.services?.imageUrl,
                currentPins.locations?.imageUrl
            ).filterNotNull()
            // Загружаем только те картинки пинов, которых ещё нет в кеше
            val pending = urls.filter { url ->
                val cached = if (url.isEmpty()) null else PinCache.cache[url]
                // An empty URL is never looked up in PinCache and therefore always counts as
                // pending.
                cached == null
            }
            // With nothing pending, ready is set and startupHandler runs synchronously before this
            // method returns.
            if (pending.isEmpty()) {
                onPinsReady()
            } else {
                // ready turns true only after onPinLoaded has run once per pending URL. For
                // example, two uncached URLs give remaining = 2, and the second call fires
                // onPinsReady.
                var remaining = pending.size
                // ready turns true only after onPinLoaded has run once per pending URL.
                val onPinLoaded: () -> Unit = {
                    remaining -= 1
                    if (remaining == 0) onPinsReady()
                }
                for (url in pending) {
                    // Each pending URL loads on its own IO coroutine, and loadBitmap receives
                    // onPinLoaded as its completion.
                    CoroutineScope(Dispatchers.IO).launch { loadBitmap(url, onPinLoaded) }
                }
            }
        }
    }


    /**
     * Assigned only in onAttachedToEngine, so detaching before attaching would throw.
     */
    private lateinit var methodChannel: MethodChannel
    /**
     * Public so it is reachable outside the plugin; the navigator and route overlay bridges
     * receive this same factory.
     */
    lateinit var platformViewFactory: MapViewFactory
    /**
     * The three bridges below are created on attach and set to null on detach, so detach can tell
     * which ones exist.
     */
    private var offlineCache: OfflineCachePlugin? = null
    private var navigatorBridge: NavigatorBridge? = null
    private var routeOverlayBridge: RouteOverlayBridge? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        // Инициализация кеша с контекстом
        val context = binding.applicationContext
        // Set only when still null, so the first attach decides the directory; the result of
        // mkdirs is not checked.
        if (IconCache2.cacheDir == null) {
            val dir = File(context.filesDir, "map_icons")
            if (!dir.exists()) dir.mkdirs()
            IconCache2.cacheDir = dir
        }
        // The channel and the platform view type are registered under the same name.
        methodChannel = MethodChannel(messenger, "flutter_map_plugin")
        platformViewFactory = MapViewFactory(methodChannel, messenger)

        binding.platformViewRegistry.registerViewFactory("flutter_map_plugin", platformViewFactory)

        // The handler is installed after the factory exists and receives this plugin instance.
        methodChannel.setMethodCallHandler(CallbackDispatcher(18, this))

        // Вся логика offline-кеша изолирована от карты в собственном плагине.
        offlineCache = OfflineCachePlugin(messenger)
        // Мост построения маршрута.
        navigatorBridge = NavigatorBridge(messenger, platformViewFactory)
        // Мост оверлея маршрута.
        routeOverlayBridge = RouteOverlayBridge(messenger, platformViewFactory)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        // Закрываем открытые карты
        for (viewId in platformViewFactory.controllers.keys.toList()) {
            platformViewFactory.disposeView(viewId)
        }
        // Отключаем offline-кеш: задача на главном потоке и отвязка каналов.
        offlineCache?.let { plugin ->
            plugin.runOnMainThread(OfflineCacheTask(plugin, 0))
            try {
                plugin.methodChannel.setMethodCallHandler(null)
                plugin.eventChannel.setStreamHandler(null)
            } catch (e: Throwable) {
                Log.e("OfflineCache", "dispose: failed to detach channels", e)
            }
        }
        offlineCache = null
        // Мост построения маршрута: отвязываем каналы и сбрасываем состояние.
        navigatorBridge?.also { bridge ->
            val refreshTask = bridge.refreshTask
            val mainHandler = bridge.mainHandler
            try {
                bridge.methodChannel.setMethodCallHandler(null)
                bridge.eventChannel.setStreamHandler(null)
            } catch (e: Throwable) {
                Log.e("NavigatorBridge", "dispose: failed to detach channels", e)
            } finally {
                bridge.eventSink = null
                mainHandler.removeCallbacks(refreshTask)
                bridge.pendingValue = null
            }
        }
        navigatorBridge = null
        // A failure here is logged and the reference is still cleared.
        routeOverlayBridge?.let { bridge ->
            try {
                bridge.methodChannel.setMethodCallHandler(null)
            } catch (e: Throwable) {
                Log.e("RouteOverlayBridge", "dispose failed", e)
            }
        }
        routeOverlayBridge = null
    }

}
