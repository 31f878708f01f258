/*
 * Draws promo cars as rotating placemarks on a MapKit map, each paired with a separate label
 * placemark drawn above it. Position updates enter through moveMarker. It creates the placemark
 * when a car is first seen, then animates later moves with EasedMarkerMove or LinearMarkerMove
 * runnables posted to the main-thread handler and tracked per id. Car icons are rendered on one
 * background executor, cached by URL, background flag and pixel size, and handed back to the main
 * thread; labels are drawn synchronously and cached by name, color and sizes. refreshAll matches
 * every known car against the viewport, and the paused flag stops both moveMarker and refreshAll.
 */
package app.map3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import app.bridge.CameraEventDispatcher
import app.bridge.GeoPoint
import app.charging.GeoDistance
import app.charging.MapGeometry
import app.charging.toGeoPoint
import app.map.model.PromoCar
import app.util.DimensionUtils
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class MarkerLayer(private val mapView: MapView) {

    /**
     * Invoked by handleMarkerTap with the car stored in a tapped placemark's userData, for pin and
     * label placemarks alike.
     */
    var onMarkerTap: ((PromoCar) -> Unit)? = null
    /**
     * While true, moveMarker and refreshAll return at once, so positions arriving then are not
     * applied to placemarks.
     */
    var paused = false

    private val map = mapView.mapWindow.map
    private val mapObjects = map.mapObjects

    /**
     * Animation runnables and icon callbacks run on this main-looper handler; they are cancelled
     * with removeCallbacks using the runnable kept in pendingMoves or pendingRotations.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * A single background thread renders icons, so renders for different cars run one after
     * another.
     */
    internal val executor = Executors.newSingleThreadExecutor()

    /**
     * Every car the layer knows, keyed by promoId; detachMarker keeps the entry so refreshAll can
     * recreate its placemark later, removeMarker drops it.
     */
    val markers                   = LinkedHashMap<Int, PromoCar>()
    /**
     * Written from the executor thread, hence concurrent maps; bitmapCache is keyed by
     * buildCacheKey, labelCache by name|hex|sizes.
     */
    private val bitmapCache   = ConcurrentHashMap<String, Bitmap>()
    private val labelCache    = ConcurrentHashMap<String, Bitmap>()

    /**
     * Wall-clock time of the last animated move per id, used by moveMarker to pace the next
     * animation.
     */
    private val lastMoveTimes = LinkedHashMap<Int, Long>()
    /**
     * Heading each animation starts from; seeded with the course when the placemark is first
     * created.
     */
    internal val lastHeadings  = LinkedHashMap<Int, Double>()

    private val pendingRotations = LinkedHashMap<Int, Runnable>()
    internal val pendingMoves     = LinkedHashMap<Int, Runnable>()

    /**
     * Labels sit one z level above car icons so they are drawn on top.
     */
    private val markerZIndex = 5000f
    private val labelZIndex  = markerZIndex + 1f

    /**
     * extraDelay and minDuration are seconds, smallDistance is meters; steps shorter than
     * smallDistance use the linear step animation.
     */
    private val extraDelay    = 0.2
    private val minDuration   = 0.3
    private val smallDistance = 10.0

    /**
     * Bounds for the values read from PromoCar.sizes before density scaling.
     */
    private val defaultSize = 120
    private val minSize     = 16
    private val maxSize     = 256
    private val placeholderText = "Везу заряд"
    /**
     * Labels show only while MapScales.scaleForZoom for the current zoom is at least this value.
     */
    private val zoomThreshold = 0.5f

    /**
     * A single shared instance, so removeTapListener in moveMarker finds and drops the same object
     * before adding it again.
     */
    private val tapListener = MapObjectTapListener { mapObject, _ -> handleMarkerTap(mapObject) }

    val cameraListener = CameraEventDispatcher(3, this)

    fun moveMarker(promo: PromoCar) {
        if (paused) return
        // Cars outside the visible area get no placemark and no animation; refreshAll creates the
        // placemark once they come into view.
        if (!isInViewport(promo)) return

        val id = promo.promoId
        val mo = promo.placemark

        // A null or invalidated placemark, for example after detachMarker, counts as a first
        // appearance: the pin is placed directly at the target with no animation.
        if (mo == null || !mo.isValid) {
            // первое появление
            val placemark = mapObjects.addPlacemark().apply {
                geometry = Point(promo.latitude, promo.longitude)
                zIndex = markerZIndex
                userData = promo
                addTapListener(tapListener)
            }
            promo.placemark = placemark
            syncLabel(promo)

            lastHeadings[id] = promo.course

            // The icon may arrive asynchronously; updateDirection then sets it and rotates the pin
            // to the current course.
            loadIcon(promo) { updateDirection(promo, promo.course) }
            return
        }

        // === обновим user data, иконку и Label ===
        syncLabel(promo)
        mo.userData = promo
        // Removing first keeps exactly one registration of tapListener on the placemark across
        // repeated updates.
        mo.removeTapListener(tapListener)
        mo.addTapListener(tapListener)

        // A car without an icon, for example while its render is still running, requests it again
        // and rotates to the last animated heading.
        if (promo.icon == null) {
            val initialHeading = lastHeadings[id] ?: promo.course
            loadIcon(promo) { updateDirection(promo, initialHeading) }
        }

        // === геометрия + определение дистанции/анимации ===
        val placemark = promo.placemark ?: return
        val startGeom = placemark.geometry
        val endPoint = Point(promo.latitude, promo.longitude)
        // Exact coordinate equality means no move: the label is snapped, any pending rotation is
        // cancelled and the pin is rotated to the reported course.
        if (startGeom.latitude == endPoint.latitude && startGeom.longitude == endPoint.longitude) {
            updateGeometry(promo, endPoint)
            pendingRotations.remove(id)?.let { handler.removeCallbacks(it) }
            promo.placemark?.geometry?.let { updateGeometry(promo, it) }
            promo.placemark?.let { updateDirection(promo, promo.course) }
            return
        }

        // GeoDistance returns kilometers, converted here to meters for the comparisons below.
        val distance = GeoDistance.kilometers(startGeom.toGeoPoint(), endPoint.toGeoPoint()) * 1000.0
        // Duration in seconds. If the previous move was 0.5 to 10 s ago, the animation lasts that
        // interval plus 0.2 s, so an update 2 s later gives 2.2 s. Otherwise the speed in km/h is
        // turned into m/s: 36 km/h is 10 m/s, so 50 m takes 5 s. Without a positive speed, 10 m/s
        // is assumed. Every branch is floored at 0.3 s.
        val duration = lastMoveTimes[id]?.let { last ->
            val interval = (System.currentTimeMillis() - last) / 1000.0
            if (interval in 0.5..10.0) {
                maxOf(minDuration, interval + extraDelay)
            } else {
                promo.speed.takeIf { it > 0 }?.let { max(minDuration, distance / (it * 1000 / 3600)) }
                    ?: max(minDuration, distance / 10.0)
            }
        } ?: run {
            // нет last — первый шаг движения
            promo.speed.takeIf { it > 0 }?.let {
                max(minDuration, distance / (it * 1000 / 3600))
            } ?: max(minDuration, distance / 10.0)
        }

        // === вычислим bearing руками ===
        val startLat = startGeom.latitude * PI / 180
        val endLat = endPoint.latitude * PI / 180
        val dLon = (endPoint.longitude - startGeom.longitude) * PI / 180
        // Initial great-circle bearing in degrees clockwise from north, shifted into 0..360. A
        // step due east on the equator gives y = sin(dLon) and x = 0, so the bearing is 90.
        val y = sin(dLon) * cos(endLat)
        val x = cos(startLat) * sin(endLat) - sin(startLat) * cos(endLat) * cos(dLon)
        val bearing = (atan2(y, x) * 180 / PI + 360.0) % 360.0

        val startHeading = lastHeadings[id] ?: promo.course
        val finalHeading = bearing
        // Steps under 10 m skip the eased move and its rotation.
        val isSmallStep = distance < smallDistance

        // Stamped before the animation starts, so the next call measures the time between updates,
        // not between animation ends.
        lastMoveTimes[id] = System.currentTimeMillis()

        // === отмена предыдущей анимации ===
        pendingMoves[id]?.let { handler.removeCallbacks(it) }

        // === курс до движения для EasedMarkerMove ===
        val courseBeforeMove = promo.course

        // Any stored move for this id has just been removed from the handler, so only one move
        // runnable stays live. For a large step, EasedMarkerMove interpolates from the current
        // placemark geometry, starting from startHeading held in a shared DoubleRef.
        if (!isSmallStep) {
            // плавное движение + поворот
            val runnable = EasedMarkerMove(
                marker = placemark,
                startTime = System.currentTimeMillis(),
                durationMillis = (duration * 1000).toLong(),
                from = placemark.geometry,
                to = endPoint,
                controller = this,
                state = promo,
                heading = Ref.DoubleRef().apply { element = startHeading },
                fromAngle = finalHeading,
                toAngle = courseBeforeMove
            )
            pendingMoves[id] = runnable
            handler.post(runnable)
        } else {
            // маленькое смещение — только геометрия через LinearMarkerMove, без EasedMarkerMove
            placemark?.let { mo2 ->
                // убрать текущие анимации
                pendingMoves[id]?.let { handler.removeCallbacks(it) }
                pendingRotations[id]?.let { handler.removeCallbacks(it) }

                // Spreads the duration over about 30 frames but never below 16 ms: a 0.3 s
                // duration gives 300 / 30 = 10, which is raised to 16.
                val stepMs = ((duration * 1000) / 30).toLong().coerceAtLeast(16L)
                // Frame counter that LinearMarkerMove keeps across its reposts.
                val frame = Ref.IntRef()
                val anim = LinearMarkerMove(
                    step = frame,
                    marker = mo2,
                    target = endPoint,
                    controller = this,
                    state = promo,
                    start = startGeom,
                    delayMillis = stepMs
                )
                pendingMoves[id] = anim
                handler.post(anim)
            }
        }
    }

    /**
     * Returns true only when the tapped object carries a PromoCar, marking the tap as handled;
     * other map objects fall through with false.
     */
    fun handleMarkerTap(mapObject: MapObject): Boolean =
        (mapObject.userData as? PromoCar)?.let { promo ->
            onMarkerTap?.invoke(promo); true
        } ?: false

    /**
     * Walks every known car and aligns its placemarks with the current camera; cars that are
     * neither visible nor placed are left untouched.
     */
    fun refreshAll() {
        if (paused) return

        for (promo in markers.values) {
            val inViewport   = isInViewport(promo)
            val hasPlacemark = promo.placemark?.isValid == true

            when {
                inViewport && !hasPlacemark ->
                    // попал в кадр и ещё не создан маркер → производим первый moveMarker
                    moveMarker(promo)

                inViewport && hasPlacemark ->
                    // уже был добавлен в коллекцию → просто обновляем лейбл
                    syncLabel(promo)

                !inViewport && hasPlacemark ->
                    // вышел из кадра, но ещё в коллекции → убираем
                    detachMarker(promo.promoId)

                // !inViewport && !hasPlacemark → ничего не делаем
            }
        }
    }

    /**
     * Tests the reported coordinates, not the placemark geometry, which may be mid-animation.
     */
    internal fun isInViewport(promo: PromoCar): Boolean {
        val pt = GeoPoint(promo.latitude, promo.longitude)
        return MapGeometry.isPointVisible(map, pt)
    }

    /**
     * Works in three tiers. An existing ImageProvider on the car and a cache hit both call back
     * synchronously on the caller's thread; otherwise the render runs on the executor and the
     * callback is posted to the main handler.
     */
    private fun loadIcon(promo: PromoCar, callback: (ImageProvider) -> Unit) {
        val size = computeIconSize(promo)
        val key  = buildCacheKey(promo, size)

        // если уже был создан ImageProvider — сразу отдаём
        promo.icon?.let {
            callback(it)
            return
        }

        // если в кэше растровый — создаём ImageProvider и запоминаем
        bitmapCache[key]?.let { bmp ->
            val provider = ImageProvider.fromBitmap(bmp)
            promo.icon = provider
            callback(provider)
            return
        }

        // иначе — асинхронная загрузка и постобработка
        executor.execute {
            // Runs on the background thread; a null result takes the fallback branch.
            val rendered = RenderBitmap.renderMarker(
                imageUrl   = promo.imageUrl,
                sizes      = promo.sizes,
                removeBg   = promo.removeWhiteBackground,
                mapView    = mapView
            )

            // если вдруг не получилось — фолбэк
            if (rendered == null) {
                // The fallback is an empty transparent square of defaultSize pixels, cached under
                // the same key, so later loads for that key reuse it instead of rendering again.
                val fallback = Bitmap.createBitmap(
                    defaultSize, defaultSize,
                    Bitmap.Config.ARGB_8888
                ).apply { density = mapView.resources.displayMetrics.densityDpi }
                bitmapCache.putIfAbsent(key, fallback)
                val provider = ImageProvider.fromBitmap(fallback)
                promo.icon = provider
                handler.post { callback(provider) }
                return@execute
            }

            // масштабируем под нужный размер
            val bmp = scaleBitmap(rendered.bitmap, size)
            // putIfAbsent keeps the first bitmap stored for a key, while this call still builds
            // its provider from its own bitmap.
            bitmapCache.putIfAbsent(key, bmp)
            val provider = ImageProvider.fromBitmap(bmp)
            promo.icon = provider

            handler.post {
                callback(provider)
            }
        }
    }

    /**
     * Sets the car icon and its rotation. promo.label holds the icon cache key and isHighlighted
     * records that the real icon was applied, so repeat calls with an unchanged key skip setIcon
     * and only rotate.
     */
    internal fun updateDirection(promo: PromoCar, direction: Double) {
        val pm = promo.placemark ?: return
        if (!pm.isValid) return

        // Recomputed on each call, so a change in sizes, URL or background flag yields a new key
        // and forces a new setIcon.
        val size = computeIconSize(promo)
        val key  = buildCacheKey(promo, size)

        // ——— получаем или строим ImageProvider ———
        val provider = promo.icon
            ?: bitmapCache[key]?.let { bmp ->
                ImageProvider.fromBitmap(bmp).also { promo.icon = it }
            }
            ?: run {
                // заглушка: синий круг по центру
                val w = size.width
                val h = size.height
                // This stub is never stored in promo.icon or in the cache.
                val stub = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(stub)
                val paint = Paint().apply { color = Color.BLUE }
                canvas.drawCircle(w / 2f, h / 2f, min(w, h) / 4f, paint)
                ImageProvider.fromBitmap(stub)
            }

        // ——— один раз назначаем иконку ———
        if (!promo.isHighlighted || promo.label != key) {
            // Anchored at the icon center with ROTATE, so setting direction spins the car around
            // its own position.
            pm.setIcon(
                provider,
                IconStyle(PointF(0.5f, 0.5f), RotationType.ROTATE, markerZIndex, false, true, 1f, null)
            )
            // The blue placeholder marks nothing, so the real icon still replaces it once rendered.
            promo.isHighlighted = provider === promo.icon
            promo.label         = key
        }

        // ——— только поворот ———
        pm.direction = direction.toFloat()
    }

    /**
     * Stops the animations, removes both placemarks from the map and clears the per-car render
     * state, but keeps the car in markers so refreshAll can bring it back.
     */
    internal fun detachMarker(id: Int) {
        pendingRotations.remove(id)?.let { handler.removeCallbacks(it) }
        pendingMoves.remove(id)?.let { handler.removeCallbacks(it) }
        lastMoveTimes.remove(id)
        lastHeadings.remove(id)

        // Placemarks that are already invalid are skipped instead of being removed again.
        markers[id]?.placemark?.let { if (it.isValid) mapObjects.remove(it) }
        markers[id]?.overlayPlacemark?.let { if (it.isValid) mapObjects.remove(it) }

        // Вычистим: и пин, и оверлей
        markers[id]?.placemark = null
        markers[id]?.overlayPlacemark = null
        // Clearing these fields makes syncLabel and updateDirection apply icons again on the next
        // placemarks.
        markers[id]?.imageUrlKey = null
        markers[id]?.isHighlighted = false
        markers[id]?.label = null
    }

    /**
     * Same cleanup as detachMarker, then drops the car from markers so refreshAll no longer sees
     * it.
     */
    fun removeMarker(id: Int) {
        pendingRotations.remove(id)?.let { handler.removeCallbacks(it) }
        pendingMoves.remove(id)?.let { handler.removeCallbacks(it) }
        lastMoveTimes.remove(id)
        lastHeadings.remove(id)

        markers[id]?.placemark?.let { if (it.isValid) mapObjects.remove(it) }
        markers[id]?.overlayPlacemark?.let { if (it.isValid) mapObjects.remove(it) }

        // Вычистим: и пин, и оверлей, и поля, и саму запись
        markers[id]?.placemark = null
        markers[id]?.overlayPlacemark = null
        markers[id]?.imageUrlKey = null
        markers[id]?.isHighlighted = false
        markers[id]?.label = null
        markers.remove(id)
    }

    /**
     * Width and height come from sizes[0] and sizes[1] when those are numbers, else 120. Each is
     * clamped to 16..256, multiplied by display density and passed through DimensionUtils.dpToPx,
     * and is never below 1.
     */
    private fun computeIconSize(promo: PromoCar): IconSize {
        val density = mapView.resources.displayMetrics.density
        val rawW = ((promo.sizes.getOrNull(0) as? Number)?.toInt() ?: defaultSize).coerceIn(minSize, maxSize)
        val rawH = ((promo.sizes.getOrNull(1) as? Number)?.toInt() ?: defaultSize).coerceIn(minSize, maxSize)
        val wPx = DimensionUtils.dpToPx(rawW * density)
        val hPx = DimensionUtils.dpToPx(rawH * density)
        return IconSize(max(1, wPx), max(1, hPx))
    }

    /**
     * Fits the source into the box, keeping its aspect ratio, and centers it. A 200x100 source in
     * a 120x120 box gets scale 0.6 and is drawn 120x60, with 30 px transparent bands above and
     * below.
     */
    private fun scaleBitmap(src: Bitmap, size: IconSize): Bitmap {
        val out = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            .apply { density = mapView.resources.displayMetrics.densityDpi }

        val canvas = Canvas(out)
        val paint  = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

        val srcW = src.width.toFloat()
        val srcH = src.height.toFloat()
        // A zero-sized source returns the empty transparent box rather than dividing by zero.
        if (srcW <= 0f || srcH <= 0f) return out

        val boxW = size.width.toFloat()
        val boxH = size.height.toFloat()

        // scale to fit inside box
        val scale = min(boxW / srcW, boxH / srcH)
        val drawW = srcW * scale
        val drawH = srcH * scale

        // center it
        val left = (boxW - drawW) / 2f
        val top  = (boxH - drawH) / 2f

        canvas.drawBitmap(
            src,
            null,
            RectF(left, top, left + drawW, top + drawH),
            paint
        )
        return out
    }

    /**
     * Shows, updates or removes the label placemark for a car depending on zoom; the label goes at
     * the pin's current geometry when the pin exists, else at the reported coordinates.
     */
    private fun syncLabel(promo: PromoCar) {
        // Zoom is truncated, so 14.9 is treated as 14.
        val zoom = map.cameraPosition.zoom.toInt()
        val ratio = MapScales.scaleForZoom(zoom, false)
        val showLabel = ratio >= zoomThreshold

        if (!showLabel) {
            // Clearing imageUrlKey along with the placemark makes the next visible call build the
            // label icon again.
            promo.overlayPlacemark?.takeIf { it.isValid }?.let { mapObjects.remove(it) }
            promo.overlayPlacemark = null
            promo.imageUrlKey = null
            return
        }

        val base = promo.placemark?.takeIf { it.isValid }?.geometry
            ?: Point(promo.latitude, promo.longitude)

        // The key covers what changes the label bitmap: text, background color and the sizes that
        // set the tail height.
        val key = buildString {
            append(promo.name)
            append('|').append(promo.hex)
            append('|').append(promo.sizes.joinToString("x"))
        }

        val mo = promo.overlayPlacemark
        // An existing label only moves, and its icon is reapplied just when the key changed; a new
        // placemark has no icon yet, so force bypasses the key check.
        if (mo != null && mo.isValid) {
            mo.geometry = base
            mo.userData = promo
            applyLabelIcon(promo, mo, key, force = false)
        } else {
            mapObjects.addPlacemark().apply {
                geometry = base
                zIndex = labelZIndex
                userData = promo
                addTapListener(tapListener)
            }.also {
                promo.overlayPlacemark = it
                applyLabelIcon(promo, it, key, force = true)
            }
        }
    }

    /**
     * Builds or reuses a label bitmap: a rounded body holding the name, a downward tail, and
     * transparent space below sized from the car icon height. The bitmap is anchored at bottom
     * center, so the body sits above the pin.
     */
    private fun applyLabelIcon(
        promo: PromoCar,
        mo: PlacemarkMapObject,
        key: String,
        force: Boolean
    ) {
        if (!force && promo.imageUrlKey == key) return  // уже применено

        // попытка взять готовую
        var bmp = labelCache[key]
        // Cache miss: the bitmap is drawn here, and blank names get the placeholder text so the
        // label is never empty.
        if (bmp == null) {
            // строим bitmap
            val text = if (promo.name.isBlank()) placeholderText else promo.name
            val scale = mapView.resources.displayMetrics.density
            val textSp = 12f
            val textPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSp,
                mapView.resources.displayMetrics
            )
            // Paddings, corner radius and tail size are dp values scaled by density; the text size
            // is 12 sp.
            val paddingH = 10f * scale
            val paddingV = 7f * scale
            val radius = 8f * scale
            val tailW = 12f * scale
            val tailH = 7.2000003f * scale

            // цвет фона из hex, цвет текста — по яркости фона
            var bgColor = Color.parseColor("#212529")
            if (promo.hex.isNotBlank()) {
                // The hex is normalized: a missing # is added and the short form expands, so "abc"
                // becomes "#aabbcc". Values that fail to parse keep the default color.
                var hex = promo.hex.trim()
                if (!hex.startsWith("#")) hex = "#$hex"
                if (hex.length == 4) {
                    hex = "#" + hex[1] + hex[1] + hex[2] + hex[2] + hex[3] + hex[3]
                }
                try {
                    bgColor = Color.parseColor(hex)
                } catch (e: IllegalArgumentException) {
                    // некорректный цвет — остаётся цвет по умолчанию
                }
            }
            // Luma with weights 0.299, 0.587 and 0.114, on a 0..1 scale; above 0.62 the text is
            // dark, else white. Pure white (1.0) gets dark text, pure red (0.299) gets white.
            val luminance =
                (Color.blue(bgColor) * 0.114 + (Color.green(bgColor) * 0.587 + Color.red(bgColor) * 0.299)) / 255.0
            val textColor = if (luminance > 0.62) Color.argb(220, 0, 0, 0) else Color.WHITE

            val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = bgColor
                style = Paint.Style.FILL
            }
            val fg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = textColor
                textSize = textPx
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isSubpixelText = true
            }

            val textWidth = fg.measureText(text)
            val fm = fg.fontMetrics
            val textHeight = fm.descent - fm.ascent

            val bodyW = ceil(textWidth + paddingH * 2).toInt().coerceAtLeast(1)
            val bodyH = ceil(textHeight + paddingV * 2).toInt().coerceAtLeast(1)

            // высота хвоста зависит от высоты иконки маркера
            val tailSpace = max(tailW, computeIconSize(promo).height * 0.42f)

            // The space under the body is at least the tail width and grows to 42% of the icon
            // height, so a 300 px icon gives 126 px. The bitmap height is coerced to exceed bodyH.
            val imageW = bodyW
            val imageH = ceil(tailSpace + bodyH).toInt().coerceAtLeast(bodyH + 1)

            val finalBmp = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_8888).apply {
                density = mapView.resources.displayMetrics.densityDpi
            }
            val canvas = Canvas(finalBmp)

            val body = RectF(
                0f,
                0f,
                bodyW.toFloat(),
                bodyH.toFloat()
            )
            canvas.drawRoundRect(body, radius, radius, bg)

            val centerX = body.centerX()
            // The tail starts half a pixel above the body's bottom edge, so the two shapes
            // overlap.
            val yBottom = body.bottom - 0.5f
            val path = Path().apply {
                moveTo(centerX - tailW / 2f, yBottom)
                lineTo(centerX + tailW / 2f, yBottom)
                lineTo(centerX, yBottom + tailH)
                close()
            }
            canvas.drawPath(path, bg)

            // текст по центру тела по вертикали
            val baseline = (bodyH - textHeight) / 2f - fm.ascent
            // The baseline centers the text box vertically; ascent is negative, so subtracting it
            // moves from the box top down to the baseline.
            canvas.drawText(text, paddingH, baseline, fg)

            // If another call stored a bitmap for this key first, that one is used.
            bmp = labelCache.putIfAbsent(key, finalBmp) ?: finalBmp
        }

        // Labels do not rotate and are anchored at the bottom center of the bitmap.
        mo.setIcon(
            ImageProvider.fromBitmap(bmp),
            IconStyle(PointF(0.5f, 1f), RotationType.NO_ROTATION, labelZIndex, false, true, 1f, null)
        )

        promo.imageUrlKey = key
    }

    companion object {
        /**
         * Shortest signed turn from start to end in degrees, within -180..180; from 350 to 10 the
         * raw delta is -340, which becomes 20 after adding 360.
         */
        fun normalizeAngleDelta(start: Double, end: Double): Double {
            var delta = end - start
            while (delta > 180.0) delta -= 360.0
            while (delta < -180.0) delta += 360.0
            return delta
        }

        /**
         * Covers the inputs that change the rendered icon: URL, background removal and pixel size.
         */
        fun buildCacheKey(promo: PromoCar, size: IconSize): String =
            "${promo.imageUrl}|${promo.removeWhiteBackground}|${size.width}x${size.height}"

        /**
         * Moves only the label placemark; the pin's geometry is left to the animations.
         */
        fun updateGeometry(promo: PromoCar, point: Point) {
            val mo = promo.overlayPlacemark ?: return
            if (!mo.isValid) return
            mo.geometry = point
        }

        /**
         * Compares exactly the fields that feed the icon cache key and the label key.
         */
        fun sameAppearance(a: PromoCar, b: PromoCar): Boolean {
            return a.imageUrl == b.imageUrl &&
                    a.removeWhiteBackground == b.removeWhiteBackground &&
                    a.sizes == b.sizes &&
                    a.name == b.name &&
                    a.hex == b.hex
        }
    }
}
