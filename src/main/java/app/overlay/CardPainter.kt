/*
 * Renders map overlay cards onto an Android Canvas. measureCard computes a card's size from its
 * header and rows, and drawCard paints the bubble, header and rows into bounds of that size, using
 * the same paddings, gaps, fonts and text sizes so the measured text lines up. createLine turns
 * unit counts into a LineItem with a status text and a palette colour, and distanceText formats a
 * rounded haversine distance. The drawing and measuring methods set typeface, text size, colour
 * and style on the Paint the caller passes in, so its state afterwards is whatever the last step
 * left; only drawFittedText restores the text size.
 */
package app.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import app.bridge.GeoPoint
import app.map.model.CardSize
import card.CardData
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import theme.Palette

object CardPainter {
    val boldFont: Typeface = Typeface.DEFAULT_BOLD
    val mediumFont: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    @JvmField val generation = AtomicInteger(0)
    /**
     * Colours are ARGB. The hex literals exceed Int's range, so they are Long literals, and
     * toInt() keeps the same 32 bits, which gives negative Ints for opaque colours.
     */
    val lightPalette = Palette(
        background = 0xFFFFFFFF.toInt(),
        title = 0xFF17171C.toInt(),
        subtitle = 0xFF8A8A93.toInt(),
        free = 0xFF128042.toInt(),
        busy = 0xFFE07B18.toInt(),
        noData = 0xFF8A8A93.toInt(),
    )
    val darkPalette = Palette(
        background = 0xFF000000.toInt(),
        title = 0xFFFFFFFF.toInt(),
        subtitle = 0xFF9A9AA5.toInt(),
        free = 0xFF5BDE8E.toInt(),
        busy = 0xFFFF9F0A.toInt(),
        noData = 0xFFAAAAB2.toInt(),
    )
    /**
     * These are x,y pairs given as fractions of the bounds, which drawBackground reads two at a
     * time. The first pair starts the path, and close() joins the last pair back to it.
     */
    val polygonPoints = floatArrayOf(
        0.570f, 0.040f,
        0.220f, 0.550f,
        0.440f, 0.550f,
        0.410f, 0.960f,
        0.780f, 0.420f,
        0.530f, 0.420f,
    )

    // Draws a rounded bubble whose pointer sits on the right or on the left side.
    fun drawCard(canvas: Canvas, paint: Paint, bounds: RectF, data: CardData, palette: Palette, borderColor: Int?, pointsRight: Boolean) {
        // The radius is capped so each straight side keeps room for the 10 px tall pointer around
        // centerY, plus 0.5 px. For example, a 30 px tall card gets min(13, 15 − 5.5) = 9.5.
        val radius = min(13f, bounds.height() / 2f - 5f - 0.5f)
        val centerY = bounds.centerY()
        val temp = RectF()
        // The outline runs clockwise from the top-left. The 6 px pointer triangle goes on the
        // right edge between the top-right and bottom-right arcs, or on the left edge between the
        // bottom-left and top-left arcs, so it lies outside bounds.
        val path = Path().apply {
            moveTo(bounds.left + radius, bounds.top)
            lineTo(bounds.right - radius, bounds.top)
            temp.set(bounds.right - radius * 2f, bounds.top, bounds.right, bounds.top + radius * 2f)
            arcTo(temp, -90f, 90f)
            if (pointsRight) {
                lineTo(bounds.right, centerY - 5f)
                lineTo(bounds.right + 6f, centerY)
                lineTo(bounds.right, centerY + 5f)
            }
            lineTo(bounds.right, bounds.bottom - radius)
            temp.set(bounds.right - radius * 2f, bounds.bottom - radius * 2f, bounds.right, bounds.bottom)
            arcTo(temp, 0f, 90f)
            lineTo(bounds.left + radius, bounds.bottom)
            temp.set(bounds.left, bounds.bottom - radius * 2f, bounds.left + radius * 2f, bounds.bottom)
            arcTo(temp, 90f, 90f)
            if (!pointsRight) {
                lineTo(bounds.left, centerY + 5f)
                lineTo(bounds.left - 6f, centerY)
                lineTo(bounds.left, centerY - 5f)
            }
            lineTo(bounds.left, bounds.top + radius)
            temp.set(bounds.left, bounds.top, bounds.left + radius * 2f, bounds.top + radius * 2f)
            arcTo(temp, 180f, 90f)
            close()
        }

        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = palette.background
        // The shadow applies only to the fill. Clearing it before the border stroke and the text
        // keeps those unshadowed and leaves no shadow on the shared paint.
        paint.setShadowLayer(4f, 0f, 2f, 0x30000000)
        canvas.drawPath(path, paint)
        paint.clearShadowLayer()
        if (borderColor != null) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            paint.color = borderColor
            canvas.drawPath(path, paint)
        }

        paint.style = Paint.Style.FILL
        // This is 9 px of inner padding on each side, matching the 18 px that measureCard adds to
        // the text width.
        val rightEdge = bounds.right - 9f
        val leftEdge = bounds.left + 9f
        var topY = bounds.top + 7f + 7.5f
        val titleWidthRef = mediumFont
        val subtitleWidthRef = boldFont
        val subtitleColor = palette.subtitle
        val titleColor = palette.title
        // data.title is drawn right-aligned, in the medium font and the subtitle colour. Its width
        // is kept so the subtitle can be fitted to the space that remains.
        val titleWidth = if (data.hasHeader() && data.title.isNotEmpty()) {
            paint.typeface = titleWidthRef
            paint.textSize = 9.5f
            paint.color = subtitleColor
            val width = paint.measureText(data.title)
            canvas.drawText(data.title, rightEdge - width, baselineOffset(paint, topY), paint)
            width
        } else 0f
        if (data.hasHeader() && data.subtitle.isNotEmpty()) {
            paint.typeface = subtitleWidthRef
            paint.textSize = 11.5f
            paint.color = titleColor
            // For example, a 150 px wide card with a 30 px title leaves 150 − 18 − 38 = 94 px for
            // the subtitle.
            val width = bounds.width() - 18f - if (titleWidth > 0f) titleWidth + 8f else 0f
            drawFittedText(canvas, data.subtitle, leftEdge, topY, paint, width)
        }

        // With a header, rows start 19 px below the top padding, which equals measureCard's 15 px
        // header plus 4 px. Each row is 13 px tall with a 3 px gap, hence the 16 px step and the
        // 6.5 px row centre.
        topY = bounds.top + 7f + if (data.hasHeader()) 19f else 0f
        data.rows.forEachIndexed { index, line ->
            val rowCenterY = topY + 6.5f
            val indent = if (line.indented) 10f else 0f
            val textX = leftEdge + indent
            var cursorX = textX
            // The badge appears only on the first row, right-aligned. Its width plus 8 px is
            // reserved when the name is fitted.
            val footerWidth = if (index == 0 && data.badge().isNotEmpty()) {
                paint.typeface = mediumFont
                paint.textSize = 9.5f
                paint.color = subtitleColor
                val width = paint.measureText(data.badge())
                canvas.drawText(data.badge(), rightEdge - width, baselineOffset(paint, rowCenterY), paint)
                width
            } else {
                0f
            }
            // The status dot stays at the left edge, independent of the row indent.
            if (line.hasDot) {
                paint.color = line.color
                canvas.drawCircle(leftEdge + 2.5f, rowCenterY, 2.5f, paint)
            }
            paint.typeface = boldFont
            paint.textSize = 9.5f
            // Power and status widths are measured up front because the name is drawn first and
            // must be fitted to the space they and the badge leave.
            val powerWidth = if (line.power.isNotEmpty()) paint.measureText(line.power) else 0f
            paint.typeface = boldFont
            paint.textSize = 10.5f
            val statusWidth = if (line.status.isNotEmpty()) paint.measureText(line.status) else 0f
            if (line.name.isNotEmpty()) {
                paint.typeface = boldFont
                paint.textSize = 10.5f
                paint.color = if (line.highlighted) subtitleColor else titleColor
                // The 8 px gap before status, 4 px before power and 8 px before the badge mirror
                // the gaps that measureCard adds.
                val maxWidth = rightEdge -
                    cursorX -
                    (if (statusWidth > 0f) statusWidth + 8f else 0f) -
                    (if (powerWidth > 0f) powerWidth + 4f else 0f) -
                    (if (footerWidth > 0f) footerWidth + 8f else 0f)
                // cursorX advances by the drawn width. When the name was ellipsized, that width is
                // the whole maxWidth.
                cursorX += drawFittedText(canvas, line.name, textX, rowCenterY, paint, maxWidth)
            }
            if (line.power.isNotEmpty()) {
                paint.typeface = boldFont
                paint.textSize = 9.5f
                paint.color = titleColor
                if (line.name.isNotEmpty()) cursorX += 4f
                canvas.drawText(line.power, cursorX, baselineOffset(paint, rowCenterY), paint)
                cursorX += powerWidth
            }
            if (line.status.isNotEmpty()) {
                paint.typeface = boldFont
                paint.textSize = 10.5f
                paint.color = line.color
                // The 8 px gap is added only when a name or power was drawn before the status.
                if (cursorX > textX) cursorX += 8f
                canvas.drawText(line.status, cursorX, baselineOffset(paint, rowCenterY), paint)
            }
            topY += 16f
        }
    }

    fun drawBackground(canvas: Canvas, paint: Paint, bounds: RectF) {
        val P = Path()
        var i = 0
        // Each step reads one x,y pair and scales it into bounds, which needs an even number of
        // values.
        while (i < polygonPoints.size) {
            val px = bounds.left + bounds.width() * polygonPoints[i]
            val py = bounds.top + bounds.height() * polygonPoints[i + 1]
            if (i == 0) P.moveTo(px, py) else P.lineTo(px, py)
            i += 2
        }
        P.close()
        paint.style = Paint.Style.FILL
        // The fill is always opaque white, whatever palette the cards use.
        paint.color = 0xFFFFFFFF.toInt()
        paint.isAntiAlias = true
        canvas.drawPath(P, paint)
    }

    // Baseline that vertically centres the text around y.
    fun baselineOffset(paint: Paint, y: Float): Float = y - (paint.ascent() + paint.descent()) / 2f

    // Shrinks the text down to 7px and ellipsizes it if it still does not fit; returns the drawn width.
    fun drawFittedText(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, maxWidth: Float): Float {
        val originalSize = paint.textSize
        var measured = paint.measureText(text)
        // The size shrinks in 1 px steps while it is above 7, so the last step can land below 7.
        // Starting from 10.5, the sizes go 9.5, 8.5, 7.5, 6.5.
        while (measured > maxWidth && paint.textSize > 7f) {
            paint.textSize -= 1f
            measured = paint.measureText(text)
        }
        if (!(measured > maxWidth)) {
            canvas.drawText(text, x, baselineOffset(paint, y), paint)
            paint.textSize = originalSize
            return measured
        }
        val ellipsis = "…"
        // The ellipsis width is reserved first. breakText then counts how many leading characters
        // fit at the shrunk size. If none fit, or no room is left at all, only the ellipsis is
        // drawn.
        val allowedWidth = maxWidth - paint.measureText(ellipsis)
        val safeText = if (allowedWidth <= 0f) {
            ellipsis
        } else {
            val count = paint.breakText(text, true, allowedWidth, null)
            if (count <= 0) ellipsis else text.substring(0, count) + ellipsis
        }
        canvas.drawText(safeText, x, baselineOffset(paint, y), paint)
        // Restoring the size hands the paint back at the caller's text size.
        paint.textSize = originalSize
        // In the ellipsized case this returns the whole budget rather than the drawn width, and
        // never a negative value.
        return max(0f, maxWidth)
    }

    fun measureCard(paint: Paint, data: CardData): CardSize {
        val bold = boldFont
        val medium = mediumFont
        // The header width is the bold 11.5 px subtitle plus the medium 9.5 px title. The 8 px gap
        // is added only when the subtitle has width.
        var maxTextWidth = if (data.hasHeader()) {
            paint.typeface = bold
            paint.textSize = 11.5f
            val width = paint.measureText(data.subtitle)
            if (data.title.isNotEmpty()) {
                paint.typeface = medium
                paint.textSize = 9.5f
                width + (paint.measureText(data.title) + if (width > 0f) 8f else 0f)
            } else width
        } else 0f
        for ((index, line) in data.rows.withIndex()) {
            // Each row's width is the sum of the indent, the name, the power (4 px gap after a
            // name) and the status (8 px gap after a name or power). On the first row, the badge
            // plus 8 px is added too. The widest row or header sets the width.
            var rowTextWidth = if (line.indented) 10f else 0f
            if (line.name.isNotEmpty()) {
                paint.typeface = bold
                paint.textSize = 10.5f
                rowTextWidth += paint.measureText(line.name)
            }
            if (line.power.isNotEmpty()) {
                paint.typeface = bold
                paint.textSize = 9.5f
                rowTextWidth += paint.measureText(line.power) + (if (line.name.isNotEmpty()) 4f else 0f)
            }
            if (line.status.isNotEmpty()) {
                paint.typeface = bold
                paint.textSize = 10.5f
                rowTextWidth += paint.measureText(line.status) + (if (line.name.isEmpty() && line.power.isEmpty()) 0f else 8f)
            }
            if (index == 0 && data.badge().isNotEmpty()) {
                paint.typeface = medium
                paint.textSize = 9.5f
                rowTextWidth += paint.measureText(data.badge()) + 8f
            }
            if (rowTextWidth > maxTextWidth) {
                maxTextWidth = rowTextWidth
            }
        }
        // The 18 px covers both 9 px paddings. For example, 100 px of text gives 118, 40 px is
        // raised to 64, and 200 px is cut to 186.
        val cardWidth = (maxTextWidth + 18f).coerceIn(64f, 186f)
        val rowCount = data.rows.size
        val headerHeight = if (data.hasHeader()) 15f else 0f
        // For example, a header with two rows gives 15 + 7 + (3 + 26 + 4) + 7 = 62 px. No header
        // and no rows gives 14 px.
        val rowsHeight = if (rowCount > 0) {
            (rowCount - 1) * 3f + (rowCount * 13f + if (data.hasHeader()) 4f else 0f)
        } else 0f
        val cardHeight = headerHeight + 7f + rowsHeight + 7f
        return CardSize(cardWidth, cardHeight)
    }

    fun createLine(
        name: String,
        power: String,
        quantity: Int,
        freeCount: Int,
        offlineCount: Int,
        noData: Boolean,
        noStatus: Boolean,
        palette: Palette,
        dot: Boolean,
        indented: Boolean,
    ): LineItem {
        // free is what remains of quantity after subtracting freeCount and offlineCount, never
        // below zero. For example, quantity 4, freeCount 1 and offlineCount 1 give 2.
        val free = (quantity - freeCount - offlineCount).coerceAtLeast(0)
        val flag = noData || quantity == 0
        // flag is checked first so that quantity 0 does not fall into the offline case, where 0 >=
        // 0 would hold. A single unit gets one of two words; otherwise the text is free/quantity,
        // such as 2/4. noStatus blanks only the text, and the colour is still chosen.
        val status = if (noStatus) "" else when {
            flag -> "нет данных"
            offlineCount >= quantity -> "не работает"
            quantity == 1 -> if (free > 0) "свободно" else "занято"
            free == 0 -> "всё занято"
            else -> "$free/$quantity"
        }
        // The colour is the noData colour when flagged, the free colour when any unit remains, and
        // the busy colour otherwise.
        val color = when {
            flag -> palette.noData
            free > 0 -> palette.free
            else -> palette.busy
        }
        // highlighted is always false here, so names from these lines are drawn in the title
        // colour.
        return LineItem(
            name = name,
            power = power,
            status = status,
            color = color,
            hasDot = dot,
            indented = indented,
            highlighted = false,
        )
    }

    // Rounded haversine distance from the point to the given coordinates; empty without a point or beyond 50 km.
    fun distanceText(point: GeoPoint?, latitude: Double, longitude: Double): String {
        if (point == null) return ""
        val pointLatitude = point.latitude
        val dLat = Math.toRadians(latitude - pointLatitude)
        val dLon = Math.toRadians(longitude - point.longitude)
        val sinLat = sin(dLat / 2)
        val sinLon = sin(dLon / 2)
        val cosPoint = cos(Math.toRadians(pointLatitude))
        // This is haversine with 2·R folded into 12,742 km, twice a 6,371 km Earth radius.
        // min(1.0) keeps asin's argument in range despite rounding.
        val distanceMeters = asin(min(1.0, sqrt(cos(Math.toRadians(latitude)) * cosPoint * sinLon * sinLon + sinLat * sinLat))) *
            1.2742E7
        if (distanceMeters > 50_000.0) return ""
        // The distance is rounded to 100 m. For example, 40 m gives 0 and the nearby label, and
        // 450 m gives ~500 м.
        val hundreds = floor(distanceMeters / 100.0 + 0.5).toLong()
        if (hundreds < 1) return "рядом"
        if (hundreds < 10) return "~${hundreds * 100} м"
        // From 1 km up, the distance is rounded to 0.5 km with a comma decimal. 1,300 m gives 3
        // halves and ~1,5 км, while 9,800 m reaches 20 halves and falls through to whole
        // kilometres, ~10 км.
        val halves = floor(distanceMeters / 500.0 + 0.5).toLong()
        if (halves < 20) return "~${halves / 2},${halves % 2 * 5} км"
        return "~${floor(distanceMeters / 1_000.0 + 0.5).toLong()} км"
    }
}
