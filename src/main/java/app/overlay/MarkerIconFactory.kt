/*
 * Draws and caches the Android bitmaps used as map markers for single charging-station placemarks
 * and for clusters, and reports their scales, card sizes and anchors. The public getters build a
 * cache key from the inputs that change the picture, such as theme, outline, connector filters,
 * scale, counts, rank, highlight and company icon. They look the key up in IconCache and, on a
 * miss, render through renderPlacemark or buildCluster and store the result. Both renderers lay
 * out a circle pin, an optional downward tail and an optional info card in dp units, then draw on
 * a canvas scaled to screen pixels. The info card comes from buildPlacemarkInfo or
 * buildClusterInfo and is measured by CardPainter. Card sizes are cached on the model objects and
 * stamped with CardPainter.generation, and state is read throughout from settings and
 * GeoSearch.lock.
 */
package app.overlay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import to.chargers.R
import app.charging.CardRectFactory
import app.charging.ImageFactory
import app.map.model.AddressPoint
import app.map.model.CardSize
import app.map.model.MarkerGeometry
import app.map.model.SmallAddress
import app.map3.GeoSearch
import app.map3.IconCache
import app.map3.MapCompanyIcon
import app.map3.MapScales
import app.map3.MarkerIcon
import app.map3.RenderedMarker
import app.mapobjects.HubState
import app.cache.CacheEntry
import card.CardData
import com.yandex.runtime.image.ImageProvider
import theme.Palette

/**
 * Generates pin, cluster, and canvas bitmaps for the map overlay.
 *
 * Bitmaps are pre-scaled by densityDpi/160.
 */
class MarkerIconFactory(val settings: HubState, val context: Context, variant: Int) {

    init {
        // Variant 1 also allocates drawing scratch objects that are never kept.
        if (variant == 1) {
            Paint(Paint.ANTI_ALIAS_FLAG)
            Paint(Paint.ANTI_ALIAS_FLAG).style = Paint.Style.FILL
            Paint(Paint.ANTI_ALIAS_FLAG).style = Paint.Style.STROKE
            Paint(Paint.ANTI_ALIAS_FLAG).textAlign = Paint.Align.CENTER
            RectF()
            Path()
            Rect()
        }
    }

    /**
     * Shared paint that is passed only to CardPainter.measureCard in the size and render paths;
     * all drawing uses freshly created Paint objects instead.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Returns the pin diameter in dp that renderPlacemark draws at factor f, following the same
     * size and diameter steps. Example with baseSize 40, f 1.0 and a badge bonus of 0.2: (1.0 +
     * 0.2) * 40 = 48, which becomes 48 * 1.16 = 55.68 for a special station.
     */
    fun computeScale(model: SmallAddress, f: Float): Float {
        val sizes       = GeoSearch.lock.sizes
        val hasBadge    = GeoSearch.lock.iconSource.iconFor(model) != null

        var scaled = sizes.baseSize * f
        // && binds tighter than ||, so this reads (runnable and availableID 0) or hasBadge; a
        // company badge alone is enough to enlarge the pin.
        if (model.isRunnable && model.availableID == 0 || hasBadge) {
            val modifiers = sizes.modifiers
            // When both conditions hold, the company icon modifiers win over the runnable ones.
            val badge = if (hasBadge) modifiers.companyIcon else modifiers.runnable
            scaled = (f + badge.factorBonus) * sizes.baseSize
            if (hasBadge) scaled *= badge.sizeMultiplier
        }
        return if (settings.cards.isSpecial(model.id)) scaled * 1.16f else scaled
    }

    /**
     * Builds the IconCache key for a placemark by joining with underscores the values that change
     * its drawing. Hub-sized pins (f >= 1 and not isCluster) include label content, connector
     * stats and distance, because renderPlacemark draws a card only for them; smaller pins use a
     * short list. Equal keys reuse one bitmap, so any visual input added to renderPlacemark must
     * also appear here, or a stale image is shown.
     */
    fun placemarkKey(model: SmallAddress, f: Float, isCluster: Boolean): String {
        val isHub = f >= 1.0f && !isCluster
        val filters = settings.config.connectorFilters
        // Filter ids are joined with dots, so ids 3 and 7 give "_cf3.7"; with no filters the
        // suffix is empty.
        val filterSuffix = if (filters.isEmpty()) "" else "_cf" + filters.joinToString(".") { it.id.toString() }
        val theme = if (settings.config.isDarkTheme) "d" else "l"
        val outline  = if (settings.config.outline) "o" else ""
        val extra = theme + outline + filterSuffix
        val list: MutableList<String>
        if (isHub) {
            // Same test as showLabel in renderPlacemark, except that isHub is already known here;
            // the label parts stay empty when no card will be drawn.
            val withLabel = model.canShowOverlap && shouldShowLabel(model)
            val stats = model.cstats
            val connectors = if (withLabel) {
                if (stats == null) {
                    "0:${model.firstMetric}:${model.secondMetric}:${model.thirdMetric}"
                } else {
                    // Entries are sorted by connector id so the key does not depend on map order;
                    // {2:[4,1], 1:[2,0]} becomes "1:2:0,2:4:1".
                    stats.entries.sortedBy { it.key }
                        .joinToString(",") { "${it.key}:${it.value.joinToString(":")}" }
                }
            } else ""
            val distance = if (withLabel) {
                // The formatted distance is part of the key, so a move of settings.center that
                // changes the text produces a new bitmap.
                CardPainter.formatDistance(settings.center, model.latitude, model.longitude)
            } else ""
            list = mutableListOf(
                "loc", extra, f.toString(), model.socketType, model.paid.toString(),
                model.availableID.toString(), model.company ?: "",
                if (model.maxPower > 0) model.maxPower.toString() else "",
                model.stats.joinToString(".") { it.toString() }, connectors, distance,
                model.canShowOverlap.toString() + (if (withLabel && model.labelOnLeft) "_L" else ""),
                if (model.isDeleted) "del" else ""
            )
        } else {
            // Non-hub pins draw neither card nor symbol badge, so only the values that affect
            // their circle are keyed.
            list = mutableListOf(
                "loc", extra, f.toString(), model.socketType, model.availableID.toString(),
                if (model.isDeleted) "del" else ""
            )
        }
        val userIcon = GeoSearch.lock.iconSource.iconFor(model)
        // Mirrors the occupied-badge condition in renderPlacemark, which also requires f >= 0.5
        // and no company icon.
        if (f >= 0.5f) {
            list.add(if (hasOccupiedConnectors(model) && userIcon == null) "q" else "")
        }
        val cards = settings.cards
        val rank = cards.rankOf(model.id)
        val special = cards.isSpecial(model.id)
        // Negative ranks are left out, matching drawBadge, which prints a number only for priority
        // > -1.
        if (rank > -1) list.add(rank.toString())
        if (special) list.add("v")
        // The station id keeps pins with different company icons in separate entries.
        if (userIcon != null) list.add("adcache_${model.id}")
        if (model.debugShedHalo) list.add("shd")
        // isRunnable and color are appended last for every pin size.
        return (list + listOf(model.isRunnable.toString(), model.color.toString())).joinToString("_")
    }

    /**
     * Builds the IconCache key for a cluster, prefixed with "hub_" while placemark keys begin with
     * "loc". Hub-sized clusters add counts and metric sums. When a pending address exists they
     * also add the title, metric row and distance shown on the card. Smaller clusters key only the
     * type, colour and occupied flag.
     */
    fun clusterKey(group: AddressPoint, f: Float, isCluster: Boolean): String {
        val isHub = f >= 1.0f && !isCluster
        val theme = if (settings.config.isDarkTheme) "d" else "l"
        val tagged = theme + (if (settings.config.outline) "o" else "")
        var list: List<String>
        if (isHub) {
            // Same condition as hasPending in buildCluster, which decides whether a card is drawn.
            val hasPending = group.isLoaded && hasPendingItem(group)
            list = listOf(
                tagged, f.toString(), group.primaryType, group.primaryTypeDummy.toString(),
                group.addresses.size.toString(), group.firstMetricSum.toString(),
                group.secondMetricSum.toString(), group.hasOccupiedConnectors.toString(),
                if (hasPending) clusterTitle(group) else "",
                if (hasPending) "0:${group.firstMetricSum}:${group.secondMetricSum}:${group.thirdMetricSum}" else "",
                if (hasPending) {
                    CardPainter.formatDistance(settings.center, group.getPoint().latitude, group.getPoint().longitude)
                } else "",
                group.isLoaded.toString() + (if (hasPending && group.labelOnLeft) "_L" else "")
            )
        } else {
            list = listOf(tagged, f.toString(), group.primaryType, group.primaryTypeDummy.toString(), group.hasOccupiedConnectors.toString())
        }
        if (settings.cards.isSpecial(group.entityId)) {
            list = list + listOf("v")
        }
        // The key changes whenever a matching address exists, which is the case in which
        // buildCluster looks up and may draw a company icon.
        val keyed = if (group.findLastMatchingAddress() != null) list + listOf("adcache_${group.entityId}") else list
        return "hub_" + keyed.joinToString("_")
    }

    /** Checks the second count of the filtered connectors, or of the station stats when no filter applies. */
    fun hasOccupiedConnectors(model: SmallAddress): Boolean {
        val filters = settings.config.connectorFilters
        val stats = model.cstats
        // With active filters, a station counts as occupied if any filtered connector has a second
        // value above zero; a missing id or a list shorter than two reads as 0.
        if (filters.isNotEmpty() && stats != null) {
            return filters.any { (stats[it.id]?.getOrNull(1) ?: 0) > 0 }
        }
        // Without filters or per-connector stats, the flat list needs at least three entries: [5,
        // 2, 3] counts as occupied, but [5, 2] does not even though its second value is 2.
        return model.stats.size > 2 && model.stats[1] > 0
    }

    // ── Images ──────────────────────────────────────────────────────────────

    /**
     * Uses the shared fallback pin bitmap below the fallback zoom when the cluster
     * contains a hub and is not highlighted, otherwise builds and caches a real icon.
     */
    fun getClusterImage(group: AddressPoint, f: Float): MarkerIcon {
        // When settings.isDark is set, clusters are drawn at scale 1.0 regardless of the zoom
        // factor passed in.
        val scale = if (settings.isDark) 1.0f else f
        val fallbackPin = GeoSearch.lock.pinFallbacks.fallback
        val bmp = fallbackPin?.bytes

        // The fallback needs a fallback pin with bytes, a zoom below that pin's zoom and a cluster
        // that is not highlighted; a cluster without any hub address still falls through to the
        // normal path.
        if (fallbackPin != null && bmp != null && settings.zoomLevel < fallbackPin.zoom &&
            !settings.cards.isSpecial(group.entityId)
        ) {
            if (group.addresses.any { GeoSearch.lock.iconSource.isHub(it) }) {
                return ImageFactory.create(bmp, scale, "mappin_hubs", context)
            }
        }

        // A spinner is drawn on the immediate path, uncached.
        if (group.canShowTestSpinner) return buildClusterImage(group, scale)
        // The key uses the adjusted scale, so in dark mode one icon is shared across all factors.
        val key = clusterKey(group, scale, false)
        val cached = IconCache.getIconInfo(key)
        if (cached != null) return cached

        // getClusterBitmap keeps its own bitmap cache under this key plus "_false"; iconInfoCache
        // holds the wrapped MarkerIcon together with its byte count.
        val bmpData = getClusterBitmap(group, scale, false)
        val result = MarkerIcon(ImageProvider.fromBitmap(bmpData.bitmap), bmpData.anchor, bmpData.bitmap.allocationByteCount)
        IconCache.iconInfoCache[key] = result
        return result
    }

    /**
     * Uses the shared fallback pin bitmap below the fallback zoom for hub placemarks
     * without rank or highlight, otherwise builds and caches a real icon.
     */
    fun getPlacemarkImage(model: SmallAddress, f: Float): MarkerIcon {
        val fallbackPin = GeoSearch.lock.pinFallbacks.fallback
        val bmp = fallbackPin?.bytes

        // Unlike clusters, placemarks take the fallback only when the station is a hub and has no
        // rank.
        if (fallbackPin != null && bmp != null && settings.zoomLevel < fallbackPin.zoom &&
            GeoSearch.lock.iconSource.isHub(model) && !settings.cards.isSpecial(model.id) &&
            settings.cards.rankOf(model.id) < 0
        ) {
            return ImageFactory.create(bmp, f, "mappin_locations", context)
        }

        // Spinner placemarks skip both caches and render with immediate = true, which is the only
        // way renderPlacemark draws the progress arc.
        if (model.canShowTestSpinner) return buildPlacemarkImage(model, f)
        val key = placemarkKey(model, f, isCluster = false)
        val cached = IconCache.getIconInfo(key)
        if (cached != null) return cached

        val bmpData = getPlacemarkBitmap(model, f, false)
        val result = MarkerIcon(ImageProvider.fromBitmap(bmpData.bitmap), bmpData.anchor, bmpData.bitmap.allocationByteCount)
        IconCache.iconInfoCache[key] = result
        return result
    }

    /**
     * Renders a cluster with immediate true and isCluster false, bypassing every cache;
     * getClusterImage calls it for spinner clusters.
     */
    fun buildClusterImage(group: AddressPoint, f: Float): MarkerIcon {
        val bmp = buildCluster(group, f, true, false)
        val result = MarkerIcon(ImageProvider.fromBitmap(bmp.bitmap), bmp.anchor, bmp.bitmap.allocationByteCount)
        return result
    }

    /**
     * Renders a placemark with immediate true and isCluster false, bypassing every cache;
     * getPlacemarkImage calls it for spinner placemarks.
     */
    fun buildPlacemarkImage(model: SmallAddress, f: Float): MarkerIcon {
        val bmp = renderPlacemark(model, f, immediate = true)
        val result = MarkerIcon(ImageProvider.fromBitmap(bmp.bitmap), bmp.anchor, bmp.bitmap.allocationByteCount)
        return result
    }

    // ── Sizes ───────────────────────────────────────────────────────────────

    fun getClusterSize(group: AddressPoint): CardSize {
        // Clusters whose addresses are all accessible get no card, so their card size is zero.
        if (!hasPendingItem(group)) {
            return CardSize.ZERO
        }
        // A stored size is reused only when its stamp equals the current generation; any other
        // stamp forces a new measurement, which then replaces lazyStyle.
        val generation = CardPainter.generation.get()
        val cached = group.lazyStyle
        // The entry is valid only while CardPainter.generation is unchanged. lazyStyle must only ever
        // hold a CardSize, or the cast throws.
        if (cached != null && cached.stamp == generation) return cached.value as CardSize
        val palette = if (settings.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette
        val measured = CardPainter.measureCard(paint, buildClusterInfo(group, palette))
        // Enlarged by 1.15 when a matching address exists; a 100 x 40 card is reported as 115 x
        // 46.
        val result = if (group.findLastMatchingAddress() != null) {
            CardSize(measured.width * 1.15f, measured.height * 1.15f)
        } else measured
        group.lazyStyle = CacheEntry(generation, result)
        return result
    }

    fun getPlacemarkSize(model: SmallAddress): CardSize {
        // Stations rejected by shouldShowLabel report zero; this test does not include
        // canShowOverlap, which renderPlacemark also requires before it draws a card.
        if (!shouldShowLabel(model)) return CardSize.ZERO
        val generation = CardPainter.generation.get()
        val cached = model.cache
        if (cached != null && cached.stamp == generation) return cached.value as CardSize
        val palette = if (settings.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette
        val measured = CardPainter.measureCard(paint, buildPlacemarkInfo(model, palette))
        // The 1.15 factor matches the card multiplier that renderPlacemark applies when a company
        // icon exists.
        val result = if (GeoSearch.lock.iconSource.iconFor(model) != null) {
            CardSize(measured.width * 1.15f, measured.height * 1.15f)
        } else measured
        model.cache = CacheEntry(generation, result)
        return result
    }

    fun getClusterBitmap(group: AddressPoint, f: Float, isCluster: Boolean): RenderedMarker {
        // The isCluster suffix keeps hub and non-hub renderings of the same group apart;
        // clusterKey reflects isCluster only through its hub decision.
        val key = "${clusterKey(group, f, isCluster)}_$isCluster"
        val cached = IconCache.getBitmapInfo(key)
        if (cached != null) return cached
        val result = buildCluster(group, f, false, isCluster)
        IconCache.putBitmapInfo(result, key)
        return result
    }

    fun getPlacemarkBitmap(model: SmallAddress, f: Float, isCluster: Boolean): RenderedMarker {
        // This passes isCluster on to placemarkKey, so isHub there matches
        // the isHub used by renderPlacemark. The suffix also keeps the two variants in separate
        // cache entries.
        val key = "${placemarkKey(model, f, isCluster)}_$isCluster"
        val cached = IconCache.getBitmapInfo(key)
        if (cached != null) return cached
        val result = renderPlacemark(model, f, isCluster)
        IconCache.putBitmapInfo(result, key)
        return result
    }

    /**
     * Combines the pin diameter from computeClusterScale with the cached card size; f2 is passed
     * to CardRectFactory unchanged.
     */
    fun getClusterAnchor(group: AddressPoint, f: Float, f2: Float): MarkerGeometry =
        CardRectFactory.compute(computeClusterScale(group, f), getClusterSize(group), f2)

    /**
     * Placemark counterpart: the pin diameter from computeScale and the size from
     * getPlacemarkSize.
     */
    fun getPlacemarkAnchor(model: SmallAddress, f: Float, f2: Float): MarkerGeometry =
        CardRectFactory.compute(computeScale(model, f), getPlacemarkSize(model), f2)

    /**
     * The base value comes from MapScales for zoom i and whether any address is a hub. Dark mode
     * forces 1.0 and simplified mode forces 0.25; simplified mode wins when both apply.
     */
    fun alphaForZoom(group: AddressPoint, i: Int): Float {
        val anyHub    = group.addresses.any { GeoSearch.lock.iconSource.isHub(it) }
        val baseAlpha = MapScales.scaleForZoom(i, anyHub)
        val alpha     = if (settings.isDark) 1.0f else baseAlpha
        return if (settings.config.isSimplified) 0.25f else alpha
    }

    /** Icon scale for a placemark at the given zoom level. */
    fun scaleForZoom(model: SmallAddress, i: Int): Float {
        // Despite its name, this holds whether the station is a hub; it selects the MapScales
        // curve.
        val color  = GeoSearch.lock.iconSource.isHub(model)
        val baseAlpha = MapScales.scaleForZoom(i, color)
        var alpha = baseAlpha

        if (!settings.config.isSimplified) {
            val cs     = model.latLng
            val cards  = settings.cards
            // Index of a card point at exactly this station's coordinates, compared with ==; -1
            // when none matches.
            val priorityIndex = cards.points.indexOfFirst { it.latitude == cs.latitude && it.longitude == cs.longitude }
            // Ranked stations are raised to 1.2 before the dark-mode and priority rules below run.
            if (cards.hasRank(model.id)) {
                alpha = 1.2f
            }

            // In dark mode every value except 0.075 becomes 1.0, so a ranked pin's 1.2 drops back
            // to 1.0 here.
            if (settings.isDark && alpha != 0.075f) {
                alpha = 1.0f
            }

            // Stations in the card points list and highlighted stations end at exactly 1.0, which
            // also undoes a rank's 1.2.
            if ((priorityIndex > -1 || cards.isSpecial(model.id)) && alpha != 1.0f) {
                alpha = 1.0f
            }
        } else {
            alpha = 0.25f
        }

        // With overrides present and flags disabled, values below 0.5 are raised to 0.5;
        // simplified mode's 0.25 becomes 0.5.
        if (settings.overrides != null && !settings.config.flags.enabled && alpha < 0.5f) {
            return 0.5f
        }

        return alpha
    }

    // ── Private implementations ──────────────────────────────────────────────

    private fun renderPlacemark(model: SmallAddress, f: Float, isCluster: Boolean = false, immediate: Boolean = false): RenderedMarker {
        // Only full-size pins outside clusters get a tail, symbol badges and a card; f 0.8 or
        // isCluster true gives isHub false.
        val isHub           = f >= 1.0f && !isCluster

        val appCtx          = settings
        val priority        = appCtx.cards.rankOf(model.id)
        val showLabel       = isHub && model.canShowOverlap && shouldShowLabel(model)
        val sizes           = GeoSearch.lock.sizes
        val isSpecial       = appCtx.cards.isSpecial(model.id)
        val userIcon        = GeoSearch.lock.iconSource.iconFor(model)
        val hasUserIcon     = userIcon != null

        var size = sizes.baseSize * f
        if (model.isRunnable && model.availableID == 0 || hasUserIcon) {
            val modifiers = sizes.modifiers
            val badge = if (hasUserIcon) modifiers.companyIcon else modifiers.runnable
            size = (badge.factorBonus + f) * sizes.baseSize
            // Side effect on the model: it records whether a badge enlarged this pin, and the flag
            // is reset on the other branch during each render.
            model.canShowManuallyIcon = true
            if (hasUserIcon) size *= badge.sizeMultiplier
        } else {
            model.canShowManuallyIcon = false
        }

        // Highlighted pins get a halo of radius 0.95 * size around a pin of diameter 1.16 * size,
        // and clusterTrait is how far the halo extends past the pin. For size 40: halo 38,
        // diameter 46.4, trait 38 - 23.2 = 14.8.
        val specialPad   = if (isSpecial) size * 0.95f else 0f
        val diameter     = if (isSpecial) size * 1.16f else size
        val clusterTrait = if (isSpecial) maxOf(0f, specialPad - diameter / 2) else 0f
        // Hub pins reserve half a diameter below the circle for the tail.
        val overlap      = if (isHub) diameter * 0.5f else 0f
        val cardPad      = 5f
        val cut          = 2f

        val palette = if (appCtx.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette

        val cardInfo = if (showLabel) buildPlacemarkInfo(model, palette) else null
        val multiplier = if (hasUserIcon) 1.15f else 1.0f
        val overlay = if (cardInfo != null) {
            CardPainter.measureCard(paint, cardInfo)
        } else null
        // region is the card size scaled by 1.15 when a company icon exists and is used for
        // layout; overlay keeps the unscaled size for the drawn rectangle, which the canvas scale
        // then enlarges.
        val region = if (overlay != null) CardSize(overlay.width * multiplier, overlay.height * multiplier) else null
        // card is true when the label sits left of the pin; the pin then shifts right by interval.
        val card = region != null && model.labelOnLeft
        val codeRegion = if (region != null) cardPad else 0f
        val interval = if (region != null) region.width + 7f else 0f
        // Width in dp: pin, card plus a 7-unit gap, 5 units of right padding, and 5 units of left
        // padding when there is a card. A 40 diameter with a 100-wide card gives 40 + 107 + 5 + 5
        // = 157, and zoneSpan adds the halo overhang on both sides.
        val span = diameter + interval + cardPad + codeRegion
        val zoneSpan = span + clusterTrait * cut
        val zoneBody = if (region != null) region.height / 2f + codeRegion else 0f
        val zoneTail = diameter / 2f
        // Heights around the pin centre. zoneVeil is the upper part, at least half the pin plus
        // 12% of it; zoneKnot is the lower part including the tail; both include the halo
        // overhang. A 40 hub without card gives zoneKnot 40, zoneVeil 24.8 and zoneCloud 40 + 24.8
        // + 5 = 69.8.
        val zoneKnot = maxOf(zoneBody, zoneTail + overlap) + clusterTrait
        val zoneVeil = maxOf(zoneBody, zoneTail + 0.12f * diameter) + clusterTrait
        val zoneCloud = zoneKnot + zoneVeil + cardPad

        val displayMetrics = context.resources.displayMetrics
        // Layout is in dp. For densityDpi 480 the scale is 3, so 157 x 69.8 becomes a 471 x 209
        // bitmap, with toInt truncating the fraction.
        val densityScale   = displayMetrics.densityDpi / 160f
        val pixelW = (zoneSpan * densityScale).toInt()
        val pixelH = (zoneCloud * densityScale).toInt()

        val bmp = Bitmap.createBitmap(pixelW, pixelH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Everything drawn below uses dp coordinates, and this scale maps them to bitmap pixels.
        canvas.scale(densityScale, densityScale)
        val p = Paint()

        // 3 units of left margin plus the halo overhang, and the left padding when the card is on
        // the left.
        val zoneLeft  = clusterTrait + 3f + (if (!card) 0f else codeRegion)
        val posX      = if (card) zoneLeft + interval else zoneLeft
        // mapper is the pin centre's Y, 2.5 units below the upper part; home is the circle's top.
        // cut is 2, so dividing by it halves.
        val mapper    = zoneVeil + 2.5f
        val home      = mapper - diameter / cut
        val right     = posX + diameter
        val bottom    = home + diameter

        val rect = RectF(posX, home, right, bottom)
        val shade = model.color

        if (isSpecial) {
            // Tinted halo behind highlighted pins
            val bx = rect.centerX()
            val by = rect.centerY()
            val sr = specialPad
            val baseColor = shade and 0x00FFFFFF  // RGB без alpha
            canvas.drawCircle(bx, by, sr, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                color = baseColor or 0x2E000000
            })
            // Halo border
            canvas.drawCircle(bx, by, sr - 0.75f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE; strokeWidth = 1.5f
                color = baseColor or 0x73000000
            })
        }
        // The progress arc is drawn only on the uncached immediate path and never on highlighted
        // pins. It starts at 12 o'clock (-90 degrees) and sweeps 360 * pct, so pct 0.25 draws a
        // quarter circle.
        if (!isSpecial && model.canShowTestSpinner && immediate) {
            drawCircleBackground(canvas, rect, shade, f)
            val pct = model.testSpinnerPercent
            val spinR = (diameter - 2f - cut * 7f) / 1.1f
            val cx = rect.centerX(); val cy = rect.centerY()
            p.style = Paint.Style.STROKE
            p.strokeWidth = 2f
            p.color = Color.WHITE
            canvas.drawArc(RectF(cx - spinR, cy - spinR, cx + spinR, cy + spinR), -90f, 360 * pct, false, p)
        } else if (userIcon == null || priority >= 0) {
            val circleColor = if (model.isDeleted) Color.RED else shade
            drawCircleBackground(canvas, rect, circleColor, f)
            // Symbol precedence is runnable icon, deleted mark, paid, DC, then LV. A rank passed
            // to drawBadge replaces the symbol with the rank number, and the DC case passes no
            // symbol, so it shows only a rank.
            if (model.isRunnable) {
                if (isHub) drawDrawableIcon(canvas, rect, R.drawable.ic_runnable, context, 0.9f)
            } else if (model.isDeleted) {
                if (isHub) drawBadge(canvas, rect, diameter, priority, "🗑", 0.6f)
            } else if (isHub) {
                if (model.paid) {
                    drawBadge(canvas, rect, diameter, priority, "₽", 0.6f)
                } else if (model.socketType == "DC") {
                    drawBadge(canvas, rect, diameter, priority, null, 0.65f)
                } else if (model.socketType == "LV") {
                    drawDrawableIcon(canvas, rect, R.drawable.ic_overload, context, 0.5f)
                }
            }
        } else {
            // A company image is drawn alone only when availableID is 0; otherwise it sits on a
            // circle, which is grey when availableID is nonzero.
            if (userIcon.image != null && model.availableID == 0) {
                drawBitmapIcon(canvas, rect, userIcon)
            } else {
                val bg = if (model.availableID != 0) Color.GRAY else shade
                drawCircleBackground(canvas, rect, bg, f)
                drawBitmapIcon(canvas, rect, userIcon)
            }
        }

        // Occupied badge: an orange disc 0.35 of the diameter wide, placed 0.65 of the diameter
        // right of the circle's left edge and 0.075 above its top. For diameter 40 this is a
        // 14-unit disc at x + 26, y - 3.
        if (hasOccupiedConnectors(model) && f >= 0.5f && userIcon == null && f > 0.075f) {
            val fSize = diameter * 0.5f * 0.7f
            val rect2 = RectF(
                rect.left + diameter * 0.5f * 1.3f,
                rect.top  + -(diameter * 0.15f * 0.5f),
                rect.left + diameter * 0.5f * 1.3f + fSize,
                rect.top  + -(diameter * 0.15f * 0.5f) + fSize,
            )
            Paint().apply { color = Color.parseColor("#FFA500"); style = Paint.Style.FILL; isAntiAlias = true }
                .also { cp ->
                    canvas.drawOval(rect2, cp)
                    // Inset by 18% on every side, this inner rect is passed to
                    // CardPainter.drawBackground with the same orange paint before the white ring
                    // is stroked.
                    val inLeft   = rect2.left   + fSize * 0.18f
                    val inTop    = rect2.top    + fSize * 0.18f
                    val inRight  = rect2.right  - fSize * 0.18f
                    val inBottom = rect2.bottom - fSize * 0.18f
                    CardPainter.drawBackground(canvas, cp, RectF(inLeft, inTop, inRight, inBottom))
                    cp.color = Color.WHITE
                    cp.style = Paint.Style.STROKE
                    cp.strokeWidth = MapScales.sizeForFactor(f)
                    canvas.drawOval(rect2, cp)
                }
        }

        // Adds a black ring around the pin when debugShedHalo is set; the flag is also part of the
        // placemark key.
        if (model.debugShedHalo) {
            Paint().apply { color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 3f; isAntiAlias = true }
                .also { canvas.drawOval(rect, it) }
        }

        // Tail triangle, 20% of the diameter wide, with its base 1 unit above the circle's bottom
        // and its apex at bottom + overlap - 3. For diameter 40 that is an 8-wide base and an apex
        // 17 units below the circle; the apex is also the anchor's Y.
        if (isHub) {
            val top       = bottom + overlap - 3f
            val triWidth  = diameter * 0.2f
            val apex      = diameter / cut + posX
            val triLeft   = apex - triWidth / cut
            val triBottom = top - overlap + 2f
            val tri = Path().apply { moveTo(triLeft, triBottom); lineTo(triLeft + triWidth, triBottom); lineTo(apex, top); close() }
            Paint().apply { style = Paint.Style.FILL; color = shade; isAntiAlias = true }
                .also { canvas.drawPath(tri, it) }
        }

        if (cardInfo != null && region != null && overlay != null) {
            // Card text colour is the company icon's hex when set, a fixed grey in dark theme, and
            // null otherwise.
            val textColor = when {
                userIcon?.hex != null -> Color.parseColor(userIcon.hex)
                appCtx.config.isDarkTheme -> 0xFF555555.toInt()
                else        -> null
            }

            // A left card ends 7 units before the pin and a right card starts 7 units after it;
            // both are vertically centred on the pin centre and sized by the unscaled overlay.
            val pivot    = if (card) posX - 7f else right + 7f
            val cardLeft = if (card) pivot - overlay.width else pivot
            val halfHeight = overlay.height / 2f
            val cardRect = RectF(cardLeft, mapper - halfHeight, overlay.width + cardLeft, halfHeight + mapper)

            // With a company icon the card is scaled by 1.15 around its pin-side edge at the pin's
            // centre height, so it grows away from the pin into the room reserved by region; save
            // and restore keep the scale off later drawing.
            if (multiplier != 1.0f) {
                canvas.save()
                canvas.scale(multiplier, multiplier, pivot, mapper)
            }
            CardPainter.drawCard(canvas, p, cardRect, cardInfo, palette, textColor, card)
            if (multiplier != 1.0f) canvas.restore()
        }

        // Records the density the pixels were produced for, matching the densityScale applied to
        // the canvas.
        bmp.density = displayMetrics.densityDpi
        // Anchor as fractions of the bitmap: x at the pin centre, and y at the tail tip for hubs
        // or at the pin centre otherwise. A 40 hub with no card or halo gives x = 23 / 45 ≈ 0.51
        // and y = 64.3 / 69.8 ≈ 0.92.
        val anchorY = if (overlap > 0f) bottom + overlap - 3f else mapper
        return RenderedMarker(bmp, PointF((posX + zoneTail) / zoneSpan, anchorY / zoneCloud))
    }

    /**
     * Renders a cluster marker: a disc with the address count or a company icon, an optional
     * occupied badge, an optional card and a hub tail. The layout scheme is the same as
     * renderPlacemark, but there is no halo; highlighted clusters are painted black instead.
     */
    fun buildCluster(group: AddressPoint, f: Float, immediate: Boolean, isCluster: Boolean): RenderedMarker {
        val isHub = f >= 1.0f && !isCluster
        val hasPending = isHub && group.isLoaded && hasPendingItem(group)

        val sizes       = GeoSearch.lock.sizes
        var size        = sizes.baseSize * f
        val highlighted = settings.cards.isSpecial(group.entityId)
        val userIcon    = group.findLastMatchingAddress()?.let { GeoSearch.lock.iconSource.iconFor(it) }
        if (userIcon != null) {
            val badge = sizes.modifiers.companyIcon
            // Only a company icon enlarges the disc. With baseSize 40, f 1, bonus 0.2 and
            // multiplier 1.1: 1.2 * 40 * 1.1 = 52.8.
            size = (f + badge.factorBonus) * sizes.baseSize * badge.sizeMultiplier
        }

        val overlap      = if (isHub) size * 0.5f else 0f
        val palette      = if (settings.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette
        val cardInfo = if (hasPending) buildClusterInfo(group, palette) else null
        val multiplier = if (userIcon != null) 1.15f else 1.0f
        val overlay = if (cardInfo != null) {
            CardPainter.measureCard(paint, cardInfo)
        } else null
        val region = if (overlay != null) CardSize(overlay.width * multiplier, overlay.height * multiplier) else null
        val card = region != null && group.labelOnLeft
        val codeRegion = if (region != null) 5f else 0f
        val interval = if (region != null) region.width + 7f else 0f
        val cardPad = 5f
        val zoneSpan = size + interval + cardPad + codeRegion
        val zoneBody = if (region != null) region.height / 2f + codeRegion else 0f
        val zoneTail = size / 2f
        val zoneVeil = maxOf(zoneBody, zoneTail + 0.12f * size)
        // Lower part with tail, plus upper part, plus 5 padding: size 40 as a hub without card
        // gives 40 + 24.8 + 5 = 69.8.
        val zoneCloud = maxOf(zoneBody, zoneTail + overlap) + zoneVeil + cardPad

        val displayMetrics  = context.resources.displayMetrics
        val densityScale    = displayMetrics.densityDpi / 160f
        val pixelW = (zoneSpan * densityScale).toInt()
        val pixelH = (zoneCloud * densityScale).toInt()

        val bmp    = Bitmap.createBitmap(pixelW, pixelH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.scale(densityScale, densityScale)
        val p      = Paint()

        val leftEdge  = (if (!card) 0f else codeRegion) + 3f
        val posX_c    = if (card) leftEdge + interval else leftEdge
        val posY      = zoneVeil + 2.5f
        val cut       = 2f
        val halfSize  = size / cut
        val top       = posY - halfSize
        val right     = posX_c + size
        val bottom    = top + size
        val squareRect = RectF(posX_c, top, right, bottom)

        // Colour precedence: primaryTypeDummy first, then the company icon's hex, and black for
        // highlighted clusters overrides both; the tail below uses the same colour.
        var shade = group.primaryTypeDummy
        if (userIcon != null) {
            shade = Color.parseColor(userIcon.hex)
        }
        if (highlighted) {
            shade = Color.BLACK
        }

        // The disc is skipped only when a company image exists and the cluster is not highlighted.
        if (userIcon?.image == null || highlighted) {
            drawCircleBackground(canvas, squareRect, shade, f)
        }

        if (group.canShowTestSpinner && immediate) {
            val pct = group.testSpinnerPercent
            val spinR = (size - 2f - cut * 7f) / 1.1f
            val cx = squareRect.centerX(); val cy = squareRect.centerY()
            p.style = Paint.Style.STROKE
            p.strokeWidth = 2f
            p.color = Color.WHITE
            canvas.drawArc(RectF(cx - spinR, cy - spinR, cx + spinR, cy + spinR), -90f, 360 * pct, false, p)
        } else if (userIcon != null) {
            drawBitmapIcon(canvas, squareRect, userIcon)
        } else if (isHub) {
            // Count disc radius is half the text's larger bound plus 30% of the text size. It is
            // capped to stay inside the pin with a margin of at least 2 units or 9% of the size;
            // for size 40 the cap is 20 - 3.6 = 16.4.
            val count = group.addresses.size.toString()
            val textSize = size * 0.6f
            val t = Paint().apply {
                color = Color.BLACK
                textAlign = Paint.Align.CENTER
                this.textSize = textSize
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            val bounds = Rect()
            t.getTextBounds(count, 0, count.length, bounds)
            val maxRadius = zoneTail - maxOf(2.0f, 0.09f * size)
            val radius = minOf(maxOf(bounds.width(), bounds.height()) / 2.0f + (textSize * 0.3f).toInt(), maxRadius)
            // Shrink the text until it fits inside the count disc
            while (t.measureText(count) > 1.8f * radius && t.textSize > 6.0f) {
                // Shrinks by 1 each pass until the text fits within 90% of the disc's diameter,
                // stopping at 6 even if a long count still overflows.
                t.textSize = t.textSize - 1.0f
            }
            val cx = squareRect.centerX()
            val cy = squareRect.centerY()
            Paint().apply { color = Color.WHITE; style = Paint.Style.FILL; isAntiAlias = true }
                .also { canvas.drawCircle(cx, cy, radius, it) }
            Paint().apply { color = shade; style = Paint.Style.STROKE; strokeWidth = maxOf(1.0f, 0.045f * size); isAntiAlias = true }
                .also { canvas.drawCircle(cx, cy, radius, it) }
            // ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on cy.
            canvas.drawText(count, cx, cy - (t.ascent() + t.descent()) / cut, t)
        }

        // Clusters use the group's precomputed flag and a lower threshold, f > 0.25, than
        // placemarks, which use f >= 0.5.
        if (group.hasOccupiedConnectors && f > 0.25f && userIcon == null && f > 0.075f) {
            val fSize = size * 0.35f
            val badgeLeft = squareRect.left + 0.65f * size
            val badgeTop  = squareRect.top + -(0.075f * size)
            val pinRegion = RectF(badgeLeft, badgeTop, badgeLeft + fSize, badgeTop + fSize)
            Paint().apply {
                color = Color.parseColor("#FFA500"); style = Paint.Style.FILL; isAntiAlias = true
            }.also { cp ->
                canvas.drawOval(pinRegion, cp)
                CardPainter.drawBackground(canvas, cp, RectF(
                    pinRegion.left + fSize * 0.18f,
                    pinRegion.top + fSize * 0.18f,
                    pinRegion.right - fSize * 0.18f,
                    pinRegion.bottom - fSize * 0.18f
                ))
                cp.color = Color.WHITE
                cp.style = Paint.Style.STROKE
                cp.strokeWidth = MapScales.sizeForFactor(f)
                canvas.drawOval(pinRegion, cp)
            }
        }

        if (cardInfo != null && region != null && overlay != null) {
            val recolor = when {
                userIcon?.hex != null -> Color.parseColor(userIcon.hex)
                settings.config.isDarkTheme -> 0xFF555555.toInt()
                else          -> null
            }

            // Same card placement as renderPlacemark: 7 units from the disc on the chosen side,
            // centred on posY.
            val offsetX    = if (card) posX_c - 7f else right + 7f
            val finalXCard = if (card) offsetX - overlay.width else offsetX
            val halfHeight = overlay.height / 2.0f

            val rectCard   = RectF(finalXCard, posY - halfHeight, overlay.width + finalXCard, halfHeight + posY)

            if (multiplier != 1.0f) {
                canvas.save()
                canvas.scale(multiplier, multiplier, offsetX, posY)
            }
            CardPainter.drawCard(canvas, p, rectCard, cardInfo, palette, recolor, card)
            if (multiplier != 1.0f) canvas.restore()
        }

        // Same tail geometry as renderPlacemark, using size as the diameter.
        if (isHub) {
            val ry       = bottom + overlap - 3f
            val triWidth = size * 0.2f
            val apex     = halfSize + posX_c
            val triLeft  = apex - triWidth / cut
            val triTop   = ry - overlap + 2f
            val rtri = Path().apply { moveTo(triLeft, triTop); lineTo(triLeft + triWidth, triTop); lineTo(apex, ry); close() }
            Paint().apply { style = Paint.Style.FILL; color = shade; isAntiAlias = true }
                .also { canvas.drawPath(rtri, it) }
        }

        bmp.density = displayMetrics.densityDpi
        val anchorYc = if (overlap > 0f) bottom + overlap - 3f else posY

        return RenderedMarker(bmp, PointF((posX_c + zoneTail) / zoneSpan, anchorYc / zoneCloud))
    }

    /**
     * LV sockets never get a label. In outline mode only stations with availableID 0 that are not
     * deleted get one; otherwise labels go to stations that are not accessible.
     */
    fun shouldShowLabel(model: SmallAddress): Boolean =
        if (model.socketType == "LV") false
        else if (settings.config.outline) model.availableID == 0 && !model.isDeleted
        else !model.isAccessible()

    /**
     * Cluster card: the title from clusterTitle, the distance to the group point, and one status
     * row of the metric sums; the LV type is replaced by a fixed display label.
     */
    fun buildClusterInfo(group: AddressPoint, palette: Palette): CardData {
        val rawType  = group.primaryType
        val typeTag  = if (rawType == "LV") "Розетка" else rawType
        val title    = clusterTitle(group)
        val distance = CardPainter.formatDistance(settings.center, group.getPoint().latitude, group.getPoint().longitude)
        val status   = CardPainter.createRow(
            typeTag, "", group.firstMetricSum, group.secondMetricSum, group.thirdMetricSum,
            false, settings.config.outline, palette, true, true
        )
        val statuses = listOf(status)
        return CardData(title, distance, statuses)
    }

    /**
     * With connector filters and per-connector stats, builds one row per filtered connector,
     * sorted by maxPower in descending order. One to three rows are all shown; four or more show
     * two plus a summary row, so five rows give two rows and "ещё 3 типов". Otherwise a single row
     * is built from the station's own metrics and maxPower.
     */
    fun buildPlacemarkInfo(item: SmallAddress, palette: Palette): CardData {
        var shown    = 2
        val appCtx   = settings
        val userIcon = GeoSearch.lock.iconSource.iconFor(item)
        val title    = (item.company ?: "") + (userIcon?.bytes ?: "")
        val distance = CardPainter.formatDistance(appCtx.center, item.latitude, item.longitude)
        val outline  = appCtx.config.outline
        // Only availableID 1 sets the noData flag passed to createRow; other nonzero values do
        // not.
        val noData   = item.availableID == 1

        val stats   = item.cstats
        val filters = appCtx.config.connectorFilters
        val rows: List<ConnectorRow> = if (stats != null && filters.isNotEmpty()) {
            val collected = ArrayList<ConnectorRow>(stats.size)
            for ((key, value) in stats) {
                val filter = filters.firstOrNull { it.id == key }
                if (filter != null) {
                    // Missing positions read as 0. The free count is total minus the second and
                    // third values, floored at 0: [6, 2, 1] gives 3 and [2, 2, 1] gives 0.
                    val total  = value.getOrElse(0) { 0 }
                    val second = value.getOrElse(1) { 0 }
                    val third  = value.getOrElse(2) { 0 }
                    val rest   = total - second - third
                    val free   = if (rest < 0) 0 else rest
                    val fourth = value.getOrElse(3) { 0 }
                    collected.add(ConnectorRow(key, total, second, third, free, fourth, filter.name, filter.isDc))
                }
            }
            collected.sortWith(compareByDescending<ConnectorRow> { it.maxPower })
            collected
        } else {
            emptyList()
        }

        val statuses: List<CardRow>
        if (rows.isNotEmpty()) {
            val list = ArrayList<CardRow>(3)
            if (rows.size <= 3) {
                shown = rows.size
            }
            for (i in 0 until shown) {
                val row = rows[i]
                list.add(CardPainter.createRow(
                    row.name, if (row.maxPower > 0) "до ${row.maxPower} кВт" else "",
                    row.firstCount, row.secondCount, row.thirdCount,
                    noData, outline, palette, true, true
                ))
            }
            if (rows.size > shown) {
                list.add(CardRow("ещё ${rows.size - shown} типов", "", "", palette.secondaryColor, false, true, true))
            }
            statuses = list
        } else {
            statuses = listOf(CardPainter.createRow(
                "", if (item.maxPower > 0) "до ${item.maxPower} кВт" else "",
                item.firstMetric, item.secondMetric, item.thirdMetric,
                noData, outline, palette, false, false
            ))
        }

        // A lone untitled row is split into separate lines
        if (title.isEmpty() && statuses.size == 1 && statuses[0].label.isEmpty()) {
            // This split applies only when the title is empty and the single row has no label. Its
            // power text, status text and distance each become a row of their own, and the card
            // then carries no title or distance; if all three are empty, the unsplit data is
            // returned instead.
            val only = statuses[0]
            val split = ArrayList<CardRow>(3)
            if (only.powerText.isNotEmpty()) {
                split.add(CardRow(only.powerText, "", "", only.color, false, false, false))
            }
            if (only.statusText.isNotEmpty()) {
                split.add(CardRow("", "", only.statusText, only.color, true, true, false))
            }
            if (distance.isNotEmpty()) {
                split.add(CardRow(distance, "", "", only.color, false, false, true))
            }
            if (split.isNotEmpty()) {
                return CardData("", "", split)
            }
        }
        return CardData(title, distance, statuses)
    }

    /**
     * Fills the oval, adds a white ring of MapScales.sizeForFactor(f) when that width is positive,
     * and at f < 0.5 in dark theme adds a thin translucent white outline.
     */
    fun drawCircleBackground(canvas: Canvas, rect: RectF, color: Int, f: Float) {
        val strokeWidth = MapScales.sizeForFactor(f)
        Paint().apply { this.color = color; style = Paint.Style.FILL; isAntiAlias = true }
            .also { canvas.drawOval(rect, it) }
        if (strokeWidth > 0f) {
            Paint().apply { this.color = Color.WHITE; style = Paint.Style.STROKE; this.strokeWidth = strokeWidth; isAntiAlias = true }
                .also { canvas.drawOval(rect, it) }
        }
        if (f < 0.5f && settings.config.isDarkTheme) {
            Paint().apply { this.color = 0x8CFFFFFF.toInt(); style = Paint.Style.STROKE; this.strokeWidth = 1f; isAntiAlias = true }
                .also { canvas.drawOval(rect, it) }
        }
    }

    /**
     * Helpers that read no instance state are exposed as Java statics; some still read
     * GeoSearch.lock.
     */
    companion object {
        /**
         * True when at least one address is not accessible; false for a cluster with no addresses.
         */
        @JvmStatic
        fun hasPendingItem(group: AddressPoint): Boolean =
            group.addresses.any { !it.isAccessible() }

        /**
         * Uses the company when all named addresses share exactly one, else the company of the
         * last matching address, else a count with a Russian noun.
         */
        @JvmStatic
        fun clusterTitle(group: AddressPoint): String {
            val allWithCompanies = group.addresses.mapNotNull { it.company }
            val distinct         = allWithCompanies.distinct()
            val companyName      = if (distinct.size == 1) distinct[0] else null
            return companyName ?: group.findLastMatchingAddress()?.company ?: run {
                // Plural choice: 11–14 modulo 100 take the many-form, then endings 1 and 2–4 take
                // their own forms; 21 gives станция, 22 gives станции, 112 gives станций.
                val label = when {
                    (11..14).contains(group.addresses.size % 100) -> "станций"
                    group.addresses.size % 10 == 1 -> "станция"
                    group.addresses.size % 10 in 2..4 -> "станции"
                    else -> "станций"
                }
                "${group.addresses.size} $label"
            }
        }

        /**
         * Cluster counterpart of computeScale: the disc size buildCluster draws, enlarged for a
         * company icon but never for a highlight.
         */
        @JvmStatic
        fun computeClusterScale(group: AddressPoint, f: Float): Float {
            val sizes       = GeoSearch.lock.sizes

            val companyIcon = group.findLastMatchingAddress()?.let { GeoSearch.lock.iconSource.iconFor(it) }
            if (companyIcon == null) return sizes.baseSize * f

            val badge = sizes.modifiers.companyIcon
            return (f + badge.factorBonus) * sizes.baseSize * badge.sizeMultiplier
        }

        /**
         * Stretches the image into a square as wide as the rect, centred on it; a null image draws
         * nothing and any exception is swallowed. px2 / 2 is integer division, so with an odd
         * width of 41 the square spans centre - 20 to centre + 21.
         */
        @JvmStatic
        fun drawBitmapIcon(canvas: Canvas, rect: RectF, icon: MapCompanyIcon) {
            try {
                val bmp = icon.image ?: return
                val px2: Int = rect.width().toInt()
                val x1       = rect.centerX() - px2 / 2
                val y1       = rect.centerY() - px2 / 2

                val px = px2.toFloat()
                Paint().apply {
                    isAntiAlias   = true
                    isFilterBitmap = true
                    isDither      = true
                }.also { p ->
                    canvas.drawBitmap(bmp,
                        Rect(0, 0, bmp.width, bmp.height),
                        RectF(x1, y1, x1 + px, px + y1), p)
                }
            } catch (_: Exception) {}
        }

        /**
         * Draws a drawable resource as a square of factor times the rect width, centred and
         * snapped to whole units; width 40 and factor 0.9 give a 36-unit square. A null drawable
         * or any exception draws nothing.
         */
        @JvmStatic
        fun drawDrawableIcon(
            canvas: Canvas, rect: RectF,
            res: Int, context: Context, factor: Float
        ) {
            try {
                val d = context.getDrawable(res) ?: return
                val s = (rect.width() * factor).toInt()
                val x = (rect.centerX() - s / 2).toInt()
                val y = (rect.centerY() - s / 2).toInt()
                d.setBounds(x, y, x + s, s + y)
                d.draw(canvas)
            } catch (_: Exception) {}
        }

        /**
         * A rank of 0 or more is drawn as white bold text at a fixed size of 17 and ignores
         * textScale. Only without a rank is the symbol drawn at diameter * textScale, and a null
         * or empty symbol draws nothing.
         */
        @JvmStatic
        fun drawBadge(
            canvas: Canvas, rect: RectF, diameter: Float,
            priority: Int, emoji: String?, textScale: Float
        ) {
            if (priority > -1) {
                val innerSize = rect.width() * 0.6f
                val half = innerSize / 2
                val badgeRect = RectF(
                    rect.centerX() - half, rect.centerY() - half,
                    rect.centerX() + half, rect.centerY() + half
                )
                Paint().apply {
                    color     = Color.WHITE
                    textAlign = Paint.Align.CENTER
                    textSize  = 17.0f
                    typeface  = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
                }.also { t ->
                    canvas.drawText(priority.toString(),
                        badgeRect.centerX(),
                        badgeRect.centerY() - (t.ascent() + t.descent()) / 2, t)
                }
            } else if (!emoji.isNullOrEmpty()) {
                Paint().apply {
                    color     = Color.WHITE
                    textAlign = Paint.Align.CENTER
                    textSize  = diameter * textScale
                    typeface  = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }.also { t ->
                    canvas.drawText(emoji, rect.centerX(), rect.centerY() - (t.ascent() + t.descent()) / 2, t)
                }
            }
        }
    }

}
