/*
 * Builds the marker bitmap for a layer entity and decides whether the entity is shown.
 * createMarkerImage chooses the icon size from zoomSizes by scale level, or from base sizes times
 * a multiplier. It draws the cached icon or a placeholder circle, and for premium entities can add
 * a rounded text label. It returns an ImageProvider plus an anchor at the icon's centre, as
 * fractions of the bitmap. isEntityVisible applies the premium, layer and zoom-range rules.
 */
package app.charging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import app.bridge.YandexMapView
import app.map.model.LayerEntity
import app.map3.IconCache2
import com.yandex.runtime.image.ImageProvider
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

fun YandexMapView.createMarkerImage(
    entity: LayerEntity,
    effectiveScale: Float
): Pair<ImageProvider, PointF> {
    val resources = context.getResources()
    val density = resources.getDisplayMetrics().density
    val scaledDensity = resources.getDisplayMetrics().scaledDensity
    // Only the tiny and full-size checks use the snapped value. sizeLevel still reads
    // effectiveScale, so a scale of 0.24995 snaps to 0.25 here but still gives level 0.
    val normalizedScale = if (abs(effectiveScale - 0.25f) < 0.0001f) 0.25f else effectiveScale

    val sizes = entity.sizes
    val zoomSizes = entity.zoomSizes
    val hasZoomSizes = zoomSizes?.isNotEmpty() ?: false
    val tinyIcon = !hasZoomSizes && !(normalizedScale >= 0.25f)
    val fullSizeIcon = normalizedScale >= 0.5f
    // Picks the index into zoomSizes. For example, scale 1.1 gives 3 and scale 0.3 gives 1.
    val sizeLevel = when {
        effectiveScale >= 1.2f -> 4
        effectiveScale >= 1.0f -> 3
        effectiveScale >= 0.5f -> 2
        effectiveScale >= 0.25f -> 1
        else -> 0
    }
    val selectedSizes = zoomSizes?.getOrNull(sizeLevel) as? List<*>
    // A level entry is used only if it is a list of at least two items. Any missing width or
    // height then falls back to sizes, then to 64.
    val spec = if (selectedSizes != null && selectedSizes.size >= 2) {
        selectedSizes
    } else {
        sizes
    }

    var w = ((spec.getOrNull(0) ?: sizes.getOrNull(0) ?: 64) as Number).toFloat()
    var h = ((spec.getOrNull(1) ?: sizes.getOrNull(1) ?: 64) as Number).toFloat()

    // The multiplier applies only without zoomSizes. Scale 0.2 gives 0.6, so 64 becomes 38.4.
    // Scale 0.5 gives 1.0, and scale 1.2 stays 1.2.
    if (!hasZoomSizes) {
        val multiplier = when {
            tinyIcon -> normalizedScale * 3.0f
            normalizedScale < 1.0f -> normalizedScale * 2.0f
            else -> normalizedScale
        }
        w *= multiplier
        h *= multiplier
    }

    // max(1, …) keeps each dimension at least 1 px, which createBitmap requires.
    val scaledWidth = max(1, (w * density).roundToInt())
    val scaledHeight = max(1, (h * density).roundToInt())
    val textPaddingX = (8.0f * density).roundToInt()
    val textPaddingY = (6.0f * density).roundToInt()
    val textGap = (5.0f * density).roundToInt()
    val outerPadding = (3.0f * density).roundToInt()
    val cornerRadius = 12.0f * density
    val headerTextSize = 12.0f * scaledDensity
    val subtitleTextSize = 10.0f * scaledDensity

    val title = entity.title
    val subtitle = entity.description

    val titlePaint = Paint(1).apply {
        color = if (hubState.settings.isDarkTheme) Color.WHITE else Color.BLACK
        textSize = headerTextSize
        typeface = Typeface.DEFAULT_BOLD
    }
    val subtitlePaint = Paint(1).apply {
        color = if (hubState.settings.isDarkTheme) Color.LTGRAY else Color.DKGRAY
        textSize = subtitleTextSize
        typeface = Typeface.DEFAULT
    }

    // The label needs a scale of at least 0.5, a premium entity with canShowOverlap, and a
    // non-empty title or subtitle.
    val shouldRenderPremiumContent =
        fullSizeIcon &&
            entity.isPremium &&
            entity.canShowOverlap &&
            (title.length > 0 || subtitle.length > 0)

    val textWidthWithIcon = if (shouldRenderPremiumContent) {
        // The widest text plus 8 dp of padding on each side, clamped to 72–260 dp. At density 2,
        // text 100 px wide gives 132, which is raised to 144.
        val candidateTextWidth = max(
            titlePaint.measureText(title),
            if (subtitle.length == 0) {
                0f
            } else {
                subtitlePaint.measureText(subtitle)
            }
        )
        (candidateTextWidth + (textPaddingX * 2)).coerceIn(
            72f * density,
            260f * density
        ).roundToInt()
    } else {
        0
    }

    // The label is 46 dp tall with a subtitle and 28 dp with a title alone.
    val labelHeight = if (shouldRenderPremiumContent && subtitle.length > 0) {
        (46.0f * density).roundToInt()
    } else if (shouldRenderPremiumContent) {
        (28.0f * density).roundToInt()
    } else {
        0
    }

    // At density 2, with a 128 px icon and a 144 px label: 128 + 10 + 144 + 2·6 = 306. Without a
    // label the width is 128 + 12 = 140.
    val totalWidth = scaledWidth +
        if (textWidthWithIcon > 0) {
            (textGap + textWidthWithIcon + outerPadding * 2)
        } else {
            (outerPadding * 2)
        }
    // The extra textGap leaves vertical margin. With the numbers above, max(128, 92) + 10 = 138.
    val totalHeight = max(scaledHeight, labelHeight) + textGap

    val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
    bitmap.setDensity(resources.getDisplayMetrics().densityDpi)
    val canvas = Canvas(bitmap)

    // Centres the icon vertically: (138 − 128) / 2 = 5.
    val iconTop = (totalHeight - scaledHeight) / 2f
    // Flags 7 combine anti-aliasing, bitmap filtering and dithering, for smoother scaled icons.
    val iconDrawn = Paint(7)
    val iconUrl = entity.iconUrl

    val bitmapFromCache = if (iconUrl.length == 0) null else IconCache2.loadCachedBitmap(iconUrl)
    // Fits the icon while keeping its aspect ratio. A 64×32 source in a 128×128 box scales by 2 to
    // 128×64, and is offset 32 px down within the box.
    if (bitmapFromCache != null && bitmapFromCache.width > 0 && bitmapFromCache.height > 0) {
        val source = bitmapFromCache
        val scale = min(
            scaledWidth.toFloat() / source.width.toFloat(),
            scaledHeight.toFloat() / source.height.toFloat()
        )
        val drawingWidth = source.width.toFloat() * scale
        val drawingHeight = source.height.toFloat() * scale
        val left = outerPadding + (scaledWidth.toFloat() - drawingWidth) / 2f
        val top = iconTop + (scaledHeight.toFloat() - drawingHeight) / 2f
        canvas.drawBitmap(
            source,
            null,
            RectF(left, top, left + drawingWidth, top + drawingHeight),
            iconDrawn
        )
    } else {
        // The placeholder circle is used when there is no URL, the cache has no bitmap, or the
        // bitmap has zero size.
        val placeholderPaint = Paint(1).apply {
            color = Color.parseColor("#26A69A")
            style = Paint.Style.FILL
        }
        val cx = outerPadding + scaledWidth / 2f
        val cy = iconTop + scaledHeight / 2f
        canvas.drawCircle(cx, cy, min(scaledWidth, scaledHeight) / 2f, placeholderPaint)
    }

    if (shouldRenderPremiumContent && textWidthWithIcon > 0) {
        val left = outerPadding + scaledWidth + textGap
        val top = (totalHeight - labelHeight) / 2f
        val backgroundPaint = Paint(1).apply {
            color = if (hubState.settings.isDarkTheme) Color.BLACK else Color.WHITE
            style = Paint.Style.FILL
        }
        val borderPaint = Paint(1).apply {
            color = if (hubState.settings.isDarkTheme) Color.DKGRAY else Color.parseColor("#E5E7EB")
            style = Paint.Style.STROKE
            strokeWidth = max(1.0f, density)
        }
        val rect = RectF(
            left.toFloat(),
            top,
            (left + textWidthWithIcon).toFloat(),
            top + labelHeight
        )
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)

        // Text is ellipsized to the label width minus its padding, never less than 1 px.
        val maxContentWidth = max(1f, (textWidthWithIcon - (textPaddingX * 2)).toFloat())
        val drawnTitle = TextUtils.ellipsize(
            title,
            TextPaint(titlePaint),
            maxContentWidth,
            TextUtils.TruncateAt.END
        ).toString()
        if (drawnTitle.isNotEmpty()) {
            val titleX = left + textPaddingX
            // ascent is negative, so subtracting it puts the top of the title textPaddingY below
            // the label's top.
            val titleY = top + textPaddingY - titlePaint.fontMetrics.ascent
            canvas.drawText(drawnTitle, titleX.toFloat(), titleY, titlePaint)
        }

        if (subtitle.isNotEmpty()) {
            val subtitleX = left + textPaddingX
            // The subtitle baseline sits below the title's descent, plus a 2 dp gap and the
            // subtitle's own ascent.
            val subtitleY =
                top + textPaddingY - titlePaint.fontMetrics.ascent + titlePaint.fontMetrics.descent +
                    (2f * density) - subtitlePaint.fontMetrics.ascent
            canvas.drawText(
                TextUtils.ellipsize(
                    subtitle,
                    TextPaint(subtitlePaint),
                    maxContentWidth,
                    TextUtils.TruncateAt.END
                ).toString(),
                subtitleX.toFloat(),
                subtitleY,
                subtitlePaint
            )
        }
    }

    // The anchor is the icon's centre. With the numbers above, x = (12 + 64) / 306 ≈ 0.25 and y =
    // (5 + 64) / 138 = 0.5.
    val anchorPoint = PointF(
        (outerPadding + scaledWidth / 2f) / totalWidth,
        (iconTop + scaledHeight / 2f) / totalHeight
    )
    return Pair(ImageProvider.fromBitmap(bitmap), anchorPoint)
}

fun YandexMapView.isEntityVisible(
    entity: LayerEntity,
    allowedLayerIds: Set<Int>,
    zoom: Float
): Boolean {
    // Premium entities bypass both the layer and zoom checks.
    if (entity.isPremium) return true

    val allowedByLayer = entity.layerId in allowedLayerIds
    if (!allowedByLayer) return false
    // Without the LOCATIONS feature, any entity on an allowed layer is shown at every zoom.
    if (!hubState.settings.features.contains("LOCATIONS")) return true

    // An entity is shown when zoomEnabled ≤ zoom < zoomMax, and a null bound leaves that side
    // open. With bounds 10 and 16, zoom 10 shows the entity and zoom 16 hides it.
    val overMax = entity.zoomMax?.let { zoom >= it.toFloat() } ?: false
    val underEnabled = entity.zoomEnabled?.let { zoom < it.toFloat() } ?: false
    return !overMax && !underEnabled
}
