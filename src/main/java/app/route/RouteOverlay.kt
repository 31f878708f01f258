/*
 * Draws a route layer on a Yandex MapKit map view: polylines, placemarks kept in lists by role,
 * and Canvas-drawn bitmaps used as their icons. Each bitmap method scales its sizes by screen
 * density, draws into an ARGB_8888 bitmap and returns it. addPercentMarker turns its bitmaps into
 * placemarks and appends them to a list the caller passes in, so the removal helpers can later
 * take them off the map by list. A camera listener registered at construction runs the label pass
 * on each camera change, which hides alert markers and percent pills whose screen boxes overlap
 * boxes already placed. The map object collection is fetched through a getter on each access, so
 * it follows the view's current map window.
 */
package app.route

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.RootMapObjectCollection
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider

/**
 * The object lists and polylines are public and mutable, so outside code can fill them or pass
 * them as targets.
 */
class RouteOverlay(val mapView: MapView, val context: Context) {

    /**
     * Bound to the main looper; runOnMainThread posts work here when it is called from another
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var animator: ValueAnimator? = null

    /**
     * getRoutePoints reads only the primary and secondary lines, and skips a line that is null or
     * no longer valid.
     */
    var primaryPolyline: PolylineMapObject? = null
    var secondaryPolyline: PolylineMapObject? = null
    var deviationPolyline: PolylineMapObject? = null
    /**
     * Filled by drawDashedPolylines with one entry for each variant that was added without an
     * exception.
     */
    val dashedPolylines = mutableListOf<PolylineMapObject>()

    /**
     * The label pass checks these before percentLabels, so on overlap an alert marker stays
     * visible and the pill is hidden.
     */
    val alertMarkers = mutableListOf<PlacemarkMapObject>()
    val markerLabels = mutableListOf<PlacemarkMapObject>()
    val percentLabels = mutableListOf<PlacemarkMapObject>()
    val hintMarkers = mutableListOf<PlacemarkMapObject>()
    /**
     * Start, finish and via markers are not decluttered, but their positions are included in
     * getRoutePoints.
     */
    val startMarkers = mutableListOf<PlacemarkMapObject>()
    val finishMarkers = mutableListOf<PlacemarkMapObject>()
    val viaMarkers = mutableListOf<PlacemarkMapObject>()

    var overlayTag: Any = emptyList<Any>()
    var routeColor: Int = Color.BLUE

    // Kept here, so the listener lives as long as the overlay.
    val cameraListener = CameraListener { _, _, _, _ -> refreshLabels() }

    /**
     * If registration throws, the error is logged and construction goes on; labels then refresh
     * only on explicit refreshLabels or onCameraMoved calls.
     */
    init {
        try {
            mapView.mapWindow.map.addCameraListener(cameraListener)
        } catch (e: Throwable) {
            Log.e("RouteOverlay", "addCameraListener failed", e)
        }
    }

    companion object {
        /**
         * Blank input returns default, and so does any string Color.parseColor rejects; a missing
         * '#' is added first.
         */
        fun parseColorOrDefault(default: Int, raw: String): Int {
            if (raw.isBlank()) return default
            var s = raw.trim()
            if (!s.startsWith("#")) s = "#$s"
            // Expands the three-digit short form by doubling each digit, e.g. "f0a" becomes "#f0a"
            // and then "#ff00aa".
            if (s.length == 4) s = "#${s[1]}${s[1]}${s[2]}${s[2]}${s[3]}${s[3]}"
            return try { Color.parseColor(s) } catch (e: IllegalArgumentException) { default }
        }

        /**
         * Greedy first-come placement: each marker gets a pillWidthPx by pillHeightPx box centred
         * on its screen point and is hidden if that box meets any box already in occupiedBounds,
         * including boxes added by an earlier call that shared the list. The order of markers
         * decides which one wins. Example: 96x46 dp at density 2 gives a 192x92 px box, so a
         * marker at (300, 400) gets (204, 354)-(396, 446).
         */
        fun updateVisibility(map: MapWindow, occupiedBounds: MutableList<RectF>, markers: List<PlacemarkMapObject>, pillWidthPx: Float, pillHeightPx: Float) {
            val w = pillWidthPx
            val h = pillHeightPx
            for (marker in markers) {
                // Invalid markers keep their current visibility and reserve no space.
                if (!marker.isValid) continue
                val screen = map.worldToScreen(marker.geometry)
                // With no screen point there is no box to test, so the marker is hidden.
                if (screen == null) {
                    marker.isVisible = false
                    continue
                }

                val halfW = w / 2f
                val halfH = h / 2f
                val bounds = RectF(
                    screen.x - halfW,
                    screen.y - halfH,
                    screen.x + halfW,
                    screen.y + halfH
                )

                var visible = true
                for (occupied in occupiedBounds) {
                    // RectF.intersects uses strict comparisons, so boxes that only touch at an
                    // edge do not hide each other.
                    if (RectF.intersects(occupied, bounds)) {
                        visible = false
                        break
                    }
                }

                marker.isVisible = visible
                // Only shown markers reserve space, so a hidden marker never blocks a later one.
                if (visible) occupiedBounds += bounds
            }
        }
    }

    fun onCameraMoved() = refreshLabels()

    /**
     * Starts each pass with an empty occupied list, so visibility is recomputed from scratch for
     * the current camera. Alerts are placed first, then percent pills. Any Exception ends the pass
     * silently, and markers not yet reached keep their previous visibility.
     */
    fun refreshLabels() {
        try {
            val map = mapView.mapWindow
            val dm = context.resources.displayMetrics
            val density = dm.density
            val occupiedBounds = mutableListOf<RectF>()

            // Box sizes are in dp scaled to pixels: 96x46 for alerts, 78x28 for percent pills.
            updateVisibility(map, occupiedBounds, alertMarkers, 96f * density, 46f * density)
            updateVisibility(map, occupiedBounds, percentLabels, 78f * density, 28f * density)
        } catch (e: Exception) {
        }
    }

    /**
     * Adds one or two placemarks at the same point to target: a lettered circle, and, when
     * percentage is not null, a "N%" pill raised above it. isStart chooses between the two colours
     * for both. The placemarks go into percentLabels only if the caller passes that list as
     * target.
     */
    fun addPercentMarker(
        lat: Double,
        lon: Double,
        percentage: Int?,
        isStart: Boolean,
        letter: String,
        target: MutableList<PlacemarkMapObject>
    ) {
        val dm = context.resources.displayMetrics
        val density = dm.density
        val circleDiameterPx = 30f * density
        val strokeWidthPx = 3f * density
        val shadowRadiusPx = 4f * density
        // Leaves a margin of shadowRadiusPx on each side for the shadow. Example at density 2: 60
        // + 2*8 = 76, so the bitmap is 76x76 and its centre is 38.
        val totalCircleSpace = circleDiameterPx + shadowRadiusPx * 2f
        val totalCircleSpaceInt = Math.ceil(totalCircleSpace.toDouble()).toInt().coerceAtLeast(1)

        val circleBmp = Bitmap.createBitmap(
            totalCircleSpaceInt,
            totalCircleSpaceInt,
            Bitmap.Config.ARGB_8888
        ).apply { setDensity(dm.densityDpi) }
        val cCanvas = Canvas(circleBmp)
        val centerPx = totalCircleSpaceInt / 2f

        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            // The shadow is drawn with the white disc: blur of 3 dp shifted 1.5 dp down, which
            // fits inside the 4 dp margin.
            setShadowLayer(strokeWidthPx, 0f, 1.5f * density, Color.argb(90, 0, 0, 0))
        }
        cCanvas.drawCircle(centerPx, centerPx, circleDiameterPx / 2f, shadowPaint)

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = if (isStart) Color.parseColor("#12B159") else Color.parseColor("#ED4236")
            style = Paint.Style.FILL
        }
        // The coloured disc is smaller by strokeWidthPx, so a white ring of that width stays
        // visible around it.
        cCanvas.drawCircle(centerPx, centerPx, circleDiameterPx / 2f - strokeWidthPx, fillPaint)

        val letterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, dm)
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            isSubpixelText = true
        }
        val letterFm = letterPaint.fontMetrics
        // Centres the glyphs vertically: ascent is negative, so with ascent -28 and descent 7 the
        // baseline is 38 + 10.5 = 48.5.
        cCanvas.drawText(
            letter,
            centerPx,
            centerPx - (letterFm.ascent + letterFm.descent) / 2f,
            letterPaint
        )

        // Centre anchor, no rotation, and z-index 4600 in both the icon style and the object,
        // which is above the dashed lines at 3999.
        mapObjects.addPlacemark().apply {
            geometry = Point(lat, lon)
            setIcon(
                ImageProvider.fromBitmap(circleBmp),
                IconStyle(PointF(0.5f, 0.5f), RotationType.NO_ROTATION, 4600f, false, true, 1f, null)
            )
            zIndex = 4600f
        }.also { target += it }

        // Without a percentage only the circle is added.
        percentage ?: return

        val pillDensity = context.resources.displayMetrics.density
        val pillDm = context.resources.displayMetrics
        val pillTextDensity = pillDm.density
        val pillColor = if (isStart) Color.parseColor("#12B159") else Color.parseColor("#ED4236")

        val textFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = pillColor
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, pillDm)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isSubpixelText = true
        }
        val label = "$percentage%"
        val pillHeightPx = 24f * pillTextDensity
        // 10 dp of padding on each side plus the measured text, rounded up; at density 2 with 50
        // px of text that gives 90 px, in a bitmap 90x48.
        val pillWidthInt = Math.ceil((10f * pillTextDensity * 2f + textFill.measureText(label)).toDouble())
            .toInt()
            .coerceAtLeast(1)
        val pillHeightInt = Math.ceil(pillHeightPx.toDouble()).toInt().coerceAtLeast(1)

        val pillBmp = Bitmap.createBitmap(
            pillWidthInt,
            pillHeightInt,
            Bitmap.Config.ARGB_8888
        ).apply { setDensity(pillDm.densityDpi) }
        val pCanvas = Canvas(pillBmp)
        val pillW = pillWidthInt.toFloat()
        val pillH = pillHeightInt.toFloat()
        val pillRect = RectF(0.5f, 0.5f, pillW - 0.5f, pillH - 0.5f)
        // Half the height of the inset rectangle, so both ends of the pill are semicircles.
        val cornerRadius = (pillHeightInt - 1) / 2f

        val pillFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val pillOutline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(31, 0, 0, 0)
            this.style = Paint.Style.STROKE
            strokeWidth = pillTextDensity * 1f
        }
        pCanvas.drawRoundRect(pillRect, cornerRadius, cornerRadius, pillFill)
        pCanvas.drawRoundRect(pillRect, cornerRadius, cornerRadius, pillOutline)

        val textFm = textFill.fontMetrics
        val textY = pillH / 2f - (textFm.ascent + textFm.descent) / 2f
        textFill.textAlign = Paint.Align.CENTER
        pCanvas.drawText(label, pillW / 2f, textY, textFill)

        // Подпись поднимается над кружком с буквой
        val anchorY = (pillBmp.height + pillDensity * 26f) / pillBmp.height

        // The anchor y above 1 puts the map point below the bitmap. Example at density 2 with a 48
        // px pill: (48 + 52) / 48 is about 2.08, so the pill's bottom edge sits 26 dp above the
        // point, or 11 dp above the top of the 15 dp-radius circle.
        mapObjects.addPlacemark().apply {
            geometry = Point(lat, lon)
            setIcon(
                ImageProvider.fromBitmap(pillBmp),
                IconStyle(PointF(0.5f, anchorY), RotationType.NO_ROTATION, 4600f, false, true, 1f, null)
            )
            zIndex = 4600f
        }.also { target += it }
    }

    /**
     * Removes only placemarks that are still valid and ignores removal errors; the list is emptied
     * in every case.
     */
    fun clearPercentLabels() {
        percentLabels.forEach { m ->
            try { if (m.isValid) mapObjects.remove(m) } catch (e: Exception) {}
        }
        percentLabels.clear()
    }

    /**
     * The out projection accepts lists with nullable or non-null elements. Each item goes through
     * removePlacemark, which skips null and invalid entries, and then the caller's list is
     * cleared.
     */
    fun removePlacemarks(list: MutableList<out PlacemarkMapObject?>) {
        list.forEach { removePlacemark(it) }
        list.clear()
    }

    /**
     * Clears only markerLabels; the other marker lists are left as they are.
     */
    fun clearMarkers() {
        markerLabels.forEach { m ->
            try { if (m.isValid) mapObjects.remove(m) } catch (e: Exception) {}
        }
        markerLabels.clear()
    }

    /**
     * Builds a new list on each call: the vertices of the primary line, then those of the
     * secondary line, then the positions of start, finish, alert and via markers, in that order.
     * Invalid objects are skipped and duplicates are kept.
     */
    fun getRoutePoints(): MutableList<Point> {
        val points = mutableListOf<Point>()
        primaryPolyline?.takeIf { it.isValid }?.let { points += it.geometry.points }
        secondaryPolyline?.takeIf { it.isValid }?.let { points += it.geometry.points }
        startMarkers.forEach { if (it.isValid) points += it.geometry }
        finishMarkers.forEach { if (it.isValid) points += it.geometry }
        alertMarkers.forEach { if (it.isValid) points += it.geometry }
        viaMarkers.forEach   { if (it.isValid) points += it.geometry }
        return points
    }

    /**
     * "start" and "finish" get their own colours, and any other type string gets the third. A
     * numbered marker uses a 28 dp circle and an unnumbered one uses 18 dp. Example at density 3
     * with a number: 84 + 2*7.5 = 99 px square.
     */
    fun createMarkerBitmap(num: Int?, type: String): Bitmap {
        val dm = context.resources.displayMetrics
        val density = dm.density
        val color = when {
            type == "start" -> Color.parseColor("#0FE07A")
            type == "finish" -> Color.parseColor("#FF594A")
            else -> Color.parseColor("#737373")
        }
        val sizePx   = if (num != null) 28f * density else 18f  * density
        val strkPx   = 2.5f * density
        val totalPx  = sizePx + strkPx * 2f
        val totalInt = Math.ceil(totalPx.toDouble()).toInt().coerceAtLeast(1)
        val bmp      = Bitmap.createBitmap(totalInt, totalInt, Bitmap.Config.ARGB_8888).also { it.setDensity(dm.densityDpi) }
        val canvas   = Canvas(bmp)
        val cx       = totalInt / 2f
        val cy       = totalInt / 2f
        val r        = sizePx  / 2f
        val fill     = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }
        canvas.drawCircle(cx, cy, r, fill)
        // The stroke is centred on radius r, so half of it lies outside the disc, inside the
        // strkPx margin added around sizePx.
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = strkPx }
        canvas.drawCircle(cx, cy, r, stroke)
        if (num != null) {
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.WHITE
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, dm)
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isSubpixelText = true
            }
            val fm = textPaint.fontMetrics
            val ty = cy - (fm.ascent + fm.descent) / 2f
            canvas.drawText(num.toString(), cx, ty, textPaint)
        }
        return bmp
    }

    /**
     * Draws a pill bubble 26 dp high with a 7 dp tail below its centre; inside are a double-headed
     * arrow in a 16 dp slot, a 5 dp gap, and the text. Example at density 2 with 60 px of text: 44
     * + 32 + 10 + 60 = 146, so the bitmap is 146x66.
     */
    fun createLabelBitmap(text: String): Bitmap {
        val dm = context.resources.displayMetrics
        val density = dm.density

        val accentColor = Color.parseColor("#2563EB")

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#1F2937")
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, dm)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isSubpixelText = true
        }

        val arrowWidthPx = 16f * density
        val gapPx = 5f * density
        val horizontalPaddingPx = 11f * density
        val heightPx = 26f * density
        val tailLengthPx = 7f * density
        val clampBoundaryBottomPx = heightPx

        val paddingPx = horizontalPaddingPx
        val textWidthPx = textPaint.measureText(text)
        val totalWidthInt = Math.ceil((paddingPx * 2f + arrowWidthPx + gapPx + textWidthPx).toDouble())
            .toInt()
            .coerceAtLeast(1)
        val totalHeightPx = heightPx + tailLengthPx
        val totalHeightInt = Math.ceil(totalHeightPx.toDouble()).toInt().coerceAtLeast(1)

        val bmp = Bitmap.createBitmap(totalWidthInt, totalHeightInt, Bitmap.Config.ARGB_8888).also { it.setDensity(dm.densityDpi) }
        val canvas = Canvas(bmp)

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(31, 0, 0, 0)
            style = Paint.Style.STROKE
            strokeWidth = 1f * density
        }

        // Half the height of the bubble rectangle, which spans heightPx - 1, so the bubble has
        // fully round ends.
        val rr = (clampBoundaryBottomPx - 1) / 2f
        val bubbleRect = RectF(0.5f, 0.5f, totalWidthInt - 0.5f, clampBoundaryBottomPx - 0.5f)
        canvas.drawRoundRect(bubbleRect, rr, rr, fillPaint)
        canvas.drawRoundRect(bubbleRect, rr, rr, strokePaint)

        val centerX = totalWidthInt / 2f
        // The half-width equals the tail length, so the tail base is 14 dp wide and the tail is 7
        // dp deep.
        val tailHalf = tailLengthPx
        val tailTipY = totalHeightPx - 0.5f
        val tailBaseY = clampBoundaryBottomPx - 0.5f

        canvas.drawPath(android.graphics.Path().apply {
            moveTo(centerX - tailHalf, tailBaseY)
            lineTo(centerX, tailTipY)
            lineTo(centerX + tailHalf, tailBaseY)
            close()
        }, fillPaint)
        // Контур только по боковым сторонам хвостика, без основания
        canvas.drawPath(android.graphics.Path().apply {
            moveTo(centerX - tailHalf, tailBaseY)
            lineTo(centerX, tailTipY)
            lineTo(centerX + tailHalf, tailBaseY)
        }, strokePaint)

        // The arrow is centred on the bubble, not on the whole bitmap, and is inset 3 dp within
        // its 16 dp slot on each side.
        val arrowCenterY = clampBoundaryBottomPx / 2f
        val arrowMarginPx = 3f * density
        val arrowLeftStartX = paddingPx + arrowMarginPx
        val arrowRightEndX = paddingPx + arrowWidthPx - arrowMarginPx

        val arrowPaintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = accentColor
            style = Paint.Style.STROKE
            strokeWidth = 2f * density
            strokeCap = Paint.Cap.ROUND
        }

        canvas.drawLine(arrowLeftStartX, arrowCenterY, arrowRightEndX, arrowCenterY, arrowPaintStroke)

        val arrowSizePx = 4f * density

        val arrowPaintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = accentColor
            style = Paint.Style.FILL
        }

        // The left head's tip is at the start of the line and points left; the right head mirrors
        // it at the line's end.
        canvas.drawPath(android.graphics.Path().apply {
            moveTo(arrowLeftStartX + arrowSizePx, arrowCenterY - arrowSizePx)
            lineTo(arrowLeftStartX, arrowCenterY)
            lineTo(arrowLeftStartX + arrowSizePx, arrowCenterY + arrowSizePx)
            close()
        }, arrowPaintFill)

        canvas.drawPath(android.graphics.Path().apply {
            moveTo(arrowRightEndX - arrowSizePx, arrowCenterY - arrowSizePx)
            lineTo(arrowRightEndX, arrowCenterY)
            lineTo(arrowRightEndX - arrowSizePx, arrowCenterY + arrowSizePx)
            close()
        }, arrowPaintFill)

        val textFm = textPaint.fontMetrics
        // The text baseline is centred on the same line as the arrow, and the text starts right
        // after the gap.
        val textY = arrowCenterY - (textFm.ascent + textFm.descent) / 2f
        textPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(text, paddingPx + arrowWidthPx + gapPx, textY, textPaint)

        return bmp
    }

    /**
     * The bitmap holds a transparent strip of dotD on the left, where nothing is drawn, and then a
     * 120x40 dp black rounded pill with a dark grey border. The title is drawn near the top and
     * the subtitle near the bottom, each cut with an ellipsis to fit. Example at density 2: 48 +
     * 240 = 288 px wide and 80 px high.
     */
    fun createInfoBubbleBitmap(data: PlacemarkData): Bitmap {
        val dm      = context.resources.displayMetrics
        val density = dm.density
        val dotD    = 24f  * density
        val pillW   = 120f * density
        val pillH   = 40f  * density
        val rr      = 12f * density  // радиус скругления: чем больше, тем более округлые углы (меньше = более резкие края)
        val padH    = 8f  * density
        val bttSpace = dotD
        val totalW  = Math.ceil((bttSpace + pillW).toDouble()).toInt().coerceAtLeast(1)
        val totalH  = Math.ceil(pillH.toDouble()).toInt().coerceAtLeast(1)
        val bmp     = Bitmap.createBitmap(totalW, totalH, Bitmap.Config.ARGB_8888).also { it.setDensity(dm.densityDpi) }
        val canvas  = Canvas(bmp)
        val pillX   = bttSpace + 0.5f
        val pillRect = RectF(pillX, 0.5f, totalW - 0.5f, totalH - 0.5f)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(pillRect, rr, rr, fill)

    val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.DKGRAY
            style = Paint.Style.STROKE
            strokeWidth = density
        }
        canvas.drawRoundRect(pillRect, rr, rr, border)
        val titlePaint = android.text.TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, dm)
            typeface = Typeface.DEFAULT
            isSubpixelText = true
            textAlign = Paint.Align.LEFT
        }
        val subtitlePaint = android.text.TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(230, 255, 255, 255)
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, dm)
            typeface = Typeface.DEFAULT
            isSubpixelText = true
            textAlign = Paint.Align.LEFT
        }
        val textX     = bttSpace + padH
        // Text may use the pill width minus the left padding and one corner radius: 120 - 8 - 12 =
        // 100 dp.
        val textMaxW  = pillW - padH - rr
        val displayTitle    = TextUtils.ellipsize(data.title,    titlePaint,    textMaxW, TextUtils.TruncateAt.END).toString()
        val displaySubtitle = TextUtils.ellipsize(data.subtitle, subtitlePaint, textMaxW, TextUtils.TruncateAt.END).toString()

        // Since ascent is negative, the top of the title's glyphs sits padH below the top of the
        // bitmap.
        val titleY = padH - titlePaint.fontMetrics.ascent
        canvas.drawText(displayTitle, textX, titleY, titlePaint)

        // Places the subtitle's descent 4 dp above the bottom edge.
        val subtitleY = totalH - 4f * density - subtitlePaint.fontMetrics.descent
        canvas.drawText(displaySubtitle, textX, subtitleY, subtitlePaint)

        return bmp
    }

    /**
     * An 18 dp disc with a 2 dp white ring and a six-vertex white shape inside it. All vertices
     * are fractions of r, so the shape scales with density. Example at density 2: 36 + 8 = 44 px
     * square, r = 18, sw = 3.24.
     */
    fun createArrowBitmap(): Bitmap {
        val dm = context.resources.displayMetrics
        val density = dm.density
        val sizePx   = 18f  * density
        val strokePx = 2f   * density
        val totalPx  = sizePx + strokePx * 2f
        val totalInt = Math.ceil(totalPx.toDouble()).toInt().coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(totalInt, totalInt, Bitmap.Config.ARGB_8888).also { it.setDensity(dm.densityDpi) }
        val canvas = Canvas(bmp)

        val cx = totalInt / 2f
        val cy = totalInt / 2f
        val r  = sizePx / 2f

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#EA9A3E")
            style = Paint.Style.FILL
        }
        canvas.drawCircle(cx, cy, r, fillPaint)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = strokePx
        }
        canvas.drawCircle(cx, cy, r, strokePaint)

        val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val sw = 0.18f * r
        val arrowPath = android.graphics.Path().apply {
            moveTo(cx + sw,          cy - r * 0.55f)
            lineTo(cx - r * 0.35f,   cy + r * 0.10f)
            lineTo(cx + r * 0.02f,   cy + r * 0.10f)
            lineTo(cx - sw,          cy + r * 0.55f)
            lineTo(cx + r * 0.38f,   cy - r * 0.12f)
            lineTo(cx - r * 0.02f,   cy - r * 0.12f)
            close()
        }
        canvas.drawPath(arrowPath, arrowPaint)

        return bmp
    }
    /**
     * Each variant is added in its own try block, so one failure is logged and the rest are still
     * drawn. Only lines that were added go into dashedPolylines. Their z-index of 3999 keeps them
     * under the placemarks at 4600.
     */
    fun drawDashedPolylines(variants: List<List<Point>>) {
        val color = Color.argb(242, 71, 85, 105)
        variants.forEach { points ->
            try {
                val poly = mapObjects.addPolyline(Polyline(points)).apply {
                    this.strokeColor = color
                    strokeWidth = 4f
                    zIndex = 3999f
                    dashLength = 10f
                    gapLength = 6f
                }
                dashedPolylines += poly
            } catch (e: Throwable) {
                Log.e("RouteOverlay", "drawDashedVariants failed", e)
            }
        }
    }
    /**
     * Runs the action at once on the main thread; from any other thread it is posted and runs
     * later, so the caller cannot count on it having finished when this returns.
     */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post { action() }
    }
    /**
     * Null or invalid placemarks are skipped without a message, and removal errors are logged, not
     * rethrown.
     */
    fun removePlacemark(placemark: PlacemarkMapObject?) {
        try { if (placemark?.isValid == true) mapObjects.remove(placemark) }
        catch (t: Throwable) { Log.e("RouteOverlay", "remove placemark failed", t) }
    }
    /**
     * Same rule as removePlacemark, applied to polylines.
     */
    fun removePolyline(polyline: PolylineMapObject?) {
        try { if (polyline?.isValid == true) mapObjects.remove(polyline) }
        catch (t: Throwable) { Log.e("RouteOverlay", "remove polyline failed", t) }
    }
    /**
     * Read anew on each access instead of cached.
     */
    val mapObjects: RootMapObjectCollection get() = mapView.mapWindow.map.mapObjects
}
