/*
 * Turns a PoiService into a pin bitmap and into the matching pin and card sizes. createMarkerIcon
 * serves the shared fallback pin below its zoom, and otherwise a cached or freshly rendered icon.
 * render draws the disc, its image and an optional card. labelFor feeds the same diameter and card
 * size to CardRectFactory, so the overlap check matches the drawing. Card sizes are in dp and are
 * multiplied by density only when drawn.
 */
package factory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import app.charging.CardRectFactory
import app.charging.ImageFactory
import app.map.model.CardSize
import app.map.model.MarkerGeometry
import app.map.model.PoiService
import app.map3.GeoSearch
import app.map3.IconCache
import app.map3.MapServiceIcon
import app.map3.MarkerIcon
import app.map3.RenderedMarker
import app.mapobjects.HubState
import app.overlay.CardPainter
import app.overlay.LineItem
import card.CardData
import com.yandex.runtime.image.ImageProvider
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Service (POI) pins: a disc in the service icon's colour with its image, and, when the card fits
 * (canShowOverlap), a card with the service title and description to the right. Below the zoom
 * of the custom service pin, that pin is drawn instead. Icons are cached under "service_<id>".
 */
class StreetMarkerFactory(private val hub: HubState, private val context: Context) {
    /**
     * One paint serves both measuring and drawing; render sets style and colour before each shape
     * and leaves the paint in FILL style.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * densityDpi 480 gives 3.0; the value is read again on each use.
     */
    private val density: Float get() = context.resources.displayMetrics.densityDpi / 160f

    private fun iconOf(svc: PoiService): MapServiceIcon? = GeoSearch.lock.serviceIcons[svc.poiId.toString()]

    /** Disc diameter in dp: the icon's own size, else the base pin size, times the scale. */
    private fun diameter(svc: PoiService, scale: Float): Float =
        (iconOf(svc)?.size?.toFloat() ?: GeoSearch.lock.pinSizes.baseSize) * scale

    /**
     * Returns null, and so no card and a ZERO card size, when the service has no icon or both its
     * title and description are null or empty.
     */
    private fun cardData(svc: PoiService): CardData? {
        val icon = iconOf(svc) ?: return null
        val title = icon.title ?: ""
        val description = icon.description ?: ""
        if (title.isEmpty() && description.isEmpty()) return null
        val palette = if (hub.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette
        // A description becomes the single row, in the theme's subtitle colour; a title-only card
        // has no rows.
        val rows = if (description.isEmpty()) emptyList()
        else listOf(LineItem(description, "", "", palette.subtitle, false, false, true))
        return CardData(title, "", rows)
    }

    private fun cardSize(svc: PoiService): CardSize = cardData(svc)?.let { CardPainter.measureCard(paint, it) } ?: CardSize.ZERO

    fun createMarkerIcon(svc: PoiService, scale: Float): MarkerIcon {
        val fallback = GeoSearch.lock.pinSettings.services
        val fallbackBitmap = fallback?.cachedBitmap()
        // Both the fallback and its cached bitmap must exist, and the map zoom must be strictly
        // lower: with fallback zoom 14, map zoom 13.9 draws the fallback and zoom 14 does not.
        if (fallback != null && fallbackBitmap != null && hub.zoomLevel < fallback.zoom) {
            return ImageFactory.create(fallbackBitmap, scale, "mappin_services", context)
        }
        val withCard = svc.canShowOverlap
        val theme = if (hub.config.isDarkTheme) "d" else "l"
        // For example, id 5 at scale 1.0 with a card in the dark theme gives service_5_1.0_true_d.
        val key = "service_${svc.poiId}_${scale}_${withCard}_$theme"
        IconCache.getIconInfo(key)?.let { return it }
        val rendered = render(svc, scale, withCard)
        // The anchor is the disc centre as a fraction of the bitmap, so the map point sits under
        // the disc, not under the card.
        val icon = MarkerIcon(ImageProvider.fromBitmap(rendered.bitmap), rendered.anchor, rendered.bitmap.allocationByteCount)
        IconCache.iconInfoCache[key] = icon
        return icon
    }

    /** Pin and card rects for the overlap check, in the layout createMarkerIcon draws. */
    fun labelFor(svc: PoiService, scale: Float, density: Float): MarkerGeometry =
        CardRectFactory.computeCardRects(diameter(svc, scale), if (svc.canShowOverlap) cardSize(svc) else CardSize.ZERO, density)

    fun hotelGeometry(svc: PoiService, scale: Float, density: Float): MarkerGeometry = labelFor(svc, scale, density)

    /** The pin alone, for the sticky overlay. */
    fun buildMarkerIcon(svc: PoiService, scale: Float, sticky: Boolean): RenderedMarker = render(svc, scale, !sticky && svc.canShowOverlap)

    private fun render(svc: PoiService, scale: Float, withCard: Boolean): RenderedMarker {
        val d = density
        // The diameter in dp times density, at least 1 px: 15 dp at density 3.0 gives 45 px.
        val size = max(1, (diameter(svc, scale) * d).roundToInt())
        val data = if (withCard) cardData(svc) else null
        val card = data?.let { CardPainter.measureCard(paint, it) }
        val gap = 7f * d
        val cardW = if (card != null) card.width * d else 0f
        val cardH = if (card != null) card.height * d else 0f
        // For example, a 45 px disc, a 21 px gap and a 100x40 dp card at density 3.0 give a bitmap
        // 45 + 321 = 366 px wide and max(45, 120) = 120 px high.
        val width = size + (if (card != null) (gap + cardW).roundToInt() else 0)
        val height = max(size, cardH.roundToInt())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.density = context.resources.displayMetrics.densityDpi
        val canvas = Canvas(bitmap)
        val top = (height - size) / 2f
        val disc = RectF(0f, top, size.toFloat(), top + size)
        val icon = iconOf(svc)
        // A missing icon, a missing hex or a hex that parseColor rejects falls back to grey.
        val color = try { icon?.hex?.let { Color.parseColor(it) } } catch (e: IllegalArgumentException) { null } ?: Color.GRAY
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawOval(disc, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = max(1f, d)
        paint.color = Color.WHITE
        canvas.drawOval(disc, paint)
        paint.style = Paint.Style.FILL
        icon?.image?.let { img ->
            val inner = size * 0.6f
            val l = disc.centerX() - inner / 2f
            val t = disc.centerY() - inner / 2f
            canvas.drawBitmap(img, Rect(0, 0, img.width, img.height), RectF(l, t, l + inner, t + inner), paint)
        }
        if (data != null && card != null) {
            val palette = if (hub.config.isDarkTheme) CardPainter.darkPalette else CardPainter.lightPalette
            // The card is drawn in dp units scaled up by density; save and restore keep that
            // transform from outliving the card.
            canvas.save()
            canvas.translate(size + gap, (height - cardH) / 2f)
            canvas.scale(d, d)
            CardPainter.drawCard(canvas, paint, RectF(0f, 0f, card.width, card.height), data, palette, null, false)
            canvas.restore()
        }
        // For the 366x120 example the disc centre is (22.5, 60), giving anchor (0.061, 0.5).
        return RenderedMarker(bitmap, PointF(disc.centerX() / width, disc.centerY() / height))
    }
}
