/*
 * Draws up to five marker views over a map view for points that are off screen but still inside
 * their configured zone, each showing the point's image under a distance label. addMarker records
 * the data, builds and sizes a vertical layout of label and image, and places it in a FrameLayout
 * that overlaps the map. To get that frame it reuses one, finds one, or creates one, sometimes by
 * rewrapping the map view. It then calls updateLayout. updateLayout hides every marker view, then
 * shows again each marker whose zone applies at the current zoom and whose point is out of view
 * yet within the zone radius, pinning it to the nearest screen edge with the distance from the
 * camera target. markers and markerViews are parallel lists matched by index, and removeMarker and
 * clear remove entries from both together.
 */
package app.map3

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.charging.GeoDistance
import app.charging.MapGeometry
import app.charging.Projection
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.mapview.MapView
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the map view it reads camera, size and parents from, and the view group in which the
 * marker frame is looked for or added.
 */
class MarkerOverlay(
    private val context: Context,
    private val mapView: MapView,
    private val container: ViewGroup 
) {
    /**
     * Views built by addMarker, in the same order as markers, so updateLayout pairs markers[i]
     * with markerViews[i].
     */
    private val markerViews = mutableListOf<View>()
    /** The frame addMarker put its views in, taken again while it is still in the layout. */
    private var markerFrame: ViewGroup? = null
    /**
     * Data for each added marker, capped at maxMarkers; removed together with its view in
     * removeMarker and clear.
     */
    private val markers = mutableListOf<StickyMarkerData>()
    /**
     * Pixel spacing resolveOverlaps keeps between neighbouring views on one edge.
     */
    private val gap = 10f 
    /**
     * Pixel inset from each map edge where pinned markers are placed, and also the depth of the
     * edge bands updateLayout uses to decide which edge a position touches.
     */
    private val edgeOffset = 42f
    /**
     * addMarker ignores any further marker once five are held.
     */
    private val maxMarkers = 5 
    /**
     * Bounds in pixels for the image side: the bitmap's longer side is clamped into this range, so
     * a 10x10 bitmap is drawn at 20 and a 400x200 one at 125.
     */
    private val minMarkerSize = 20f 
    private val maxMarkerSize = 125f 

    /**
     * Callback exposed as a plain field for Java callers; it starts null.
     */
    @JvmField var onItemClick: ((Any) -> Any)? = null

    /**
     * Call on the UI thread, since it builds views and can rewire the view tree. Returns silently
     * when five markers are already held; otherwise the data is recorded before the view is built,
     * and updateLayout runs at the end, so a new marker appears only if it currently qualifies.
     */
    fun addMarker(data: StickyMarkerData) {
        
        // A duplicate id is not rejected; both entries are kept.
        if (markers.size >= maxMarkers) return 
        
        markers.add(data)

        // Starts GONE so nothing shows before positioning; clickable and focusable so taps are
        // taken by the marker view itself.
        val markerView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL 
            gravity = android.view.Gravity.CENTER 
            visibility = View.GONE 
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            setBackgroundColor(Color.parseColor("#01000000"))
        }

        val bitmap = data.markerImage
        // A ratio above 1 means wider than tall, and the longer side then sets the square image
        // size. Example: 300x150 gives ratio 2 and min(125, 300) = 125; a 30x80 bitmap gives
        // min(125, 80) = 80.
        val aspectRatio = bitmap.width.toFloat() / bitmap.height
        val finalMarkerSize = if (aspectRatio > 1f) {
            min(maxMarkerSize, bitmap.width.toFloat())
        } else {
            min(maxMarkerSize, bitmap.height.toFloat())
        }.coerceAtLeast(minMarkerSize)

        val imageView = ImageView(context).apply {
            setImageBitmap(bitmap)
            layoutParams = LinearLayout.LayoutParams(finalMarkerSize.toInt(), finalMarkerSize.toInt())
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // Label sizes scale with the image but have floors: at size 125 the bubble is 75 high and
        // 177 wide, with text 15 sp and padding 12; at size 20 the floors give 44, 122, 9 and 8.
        val textBubbleHeight = (0.6f * finalMarkerSize).coerceAtLeast(44f)
        val textBubbleWidth = (52 + finalMarkerSize).coerceAtLeast(122f) 
        val textSize = (0.12f * finalMarkerSize).coerceAtLeast(9f) 
        val textPadding = (0.1f * finalMarkerSize).coerceAtLeast(8f).toInt() 

        val textView = TextView(context).apply {
            // Placeholder label, overwritten by updateLayout with the distance.
            text = "0 км" 
            setTextColor(Color.WHITE)
            this.textSize = textSize
            gravity = android.view.Gravity.CENTER
            setBackgroundColor(Color.parseColor("#CC000000"))
            setPadding(textPadding, textPadding, textPadding, textPadding)
            setTypeface(null, Typeface.BOLD)
            visibility = View.VISIBLE
            isClickable = false
            isFocusable = false
            maxLines = 1
            ellipsize = android.text.TextUtils.TruncateAt.END
            minimumHeight = textBubbleHeight.toInt()
        }

        // Order matters: updateLayout reads child 0 as the label, so the text must be added before
        // the image.
        markerView.addView(textView)
        markerView.addView(imageView)

        // Stacks the padding, the bubble and the image: for size 125 that is 12.5 + 75 + 125 = 212
        // after truncation, with width max(177, 125) = 177.
        val totalHeight = ((0.1f * finalMarkerSize).coerceAtLeast(8f) + textBubbleHeight + finalMarkerSize).toInt()
        val totalWidth = kotlin.math.max(textBubbleWidth, finalMarkerSize).toInt()
        val totalLayoutParams = ViewGroup.LayoutParams(totalWidth, totalHeight)
        markerView.layoutParams = totalLayoutParams
        // Measuring and laying out before the view is attached gives it a nonzero width and height
        // at once, which measureView prefers over layout params.
        markerView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(totalWidth, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(totalHeight, android.view.View.MeasureSpec.EXACTLY)
        )
        markerView.layout(0, 0, totalWidth, totalHeight)
        
        // Enforces a 48 pixel minimum touch target and re-measures only when a side was raised.
        val minClickableSize = 48
        val finalWidth = kotlin.math.max(totalWidth, minClickableSize)
        val finalHeight = kotlin.math.max(totalHeight, minClickableSize)
        if (finalWidth != totalWidth || finalHeight != totalHeight) {
            markerView.layoutParams = ViewGroup.LayoutParams(finalWidth, finalHeight)
            markerView.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(finalWidth, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(finalHeight, android.view.View.MeasureSpec.EXACTLY)
            )
            markerView.layout(0, 0, finalWidth, finalHeight)
        }
        
        // The label gets fixed size params, centred, with 8 pixels below it before the image; they
        // are set after the parent's first measure.
        val textLayoutParams = LinearLayout.LayoutParams(
            textBubbleWidth.toInt(),
            textBubbleHeight.toInt()
        ).apply {
            gravity = android.view.Gravity.CENTER_HORIZONTAL
            setMargins(0, 0, 0, 8) 
            width = textBubbleWidth.toInt()
            height = textBubbleHeight.toInt()
        }
        textView.layoutParams = textLayoutParams

        // Measures and lays out the label on its own so it also has its bubble size immediately.
        textView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(textBubbleWidth.toInt(), android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(textBubbleHeight.toInt(), android.view.View.MeasureSpec.EXACTLY)
        )
        textView.layout(0, 0, textBubbleWidth.toInt(), textBubbleHeight.toInt())
        
        // Made visible here, but updateLayout hides every marker view first and shows only the
        // ones that qualify.
        markerView.visibility = View.VISIBLE
        markerView.bringToFront()
        
        markerView.setOnGenericMotionListener(MotionConsumer())
        // A view keeps only one click listener and one touch listener, so this pair is replaced by
        // the one set after the view is attached.
        markerView.setOnClickListener(MarkerClickListener(this, data, 0))
        
        markerView.setOnTouchListener(PressFeedbackListener(this, data, 0))

        // removeMarker finds the view by this tag, so it must match the id stored in markers.
        markerView.tag = data.id
        
        // Finds or creates a FrameLayout that hosts the marker views above the map
        val frameParent: ViewGroup = run {
            // Reuses the frame from an earlier call only while it is still attached; a detached
            // frame is replaced by the steps below.
            markerFrame?.let { if (it.parent != null) return@run it }
            val containerGroup: ViewGroup = container
            
            // A FrameLayout container can stack markers over the map directly.
            if (containerGroup is FrameLayout) {
                return@run containerGroup
            }
            
            // When the map view is a direct child, it is wrapped in a new FrameLayout that takes
            // over its layout params and index, so the markers can overlap it.
            if (containerGroup.indexOfChild(mapView) >= 0) {
                val frame = FrameLayout(context).apply {
                    layoutParams = mapView.layoutParams
                }
                val index = containerGroup.indexOfChild(mapView)
                // A view that still has a parent cannot be added to another ViewGroup, so the map
                // view is removed before it goes into the frame, which takes its place and fills.
                containerGroup.removeView(mapView)
                frame.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                containerGroup.addView(frame, index)
                return@run frame
            }
            
            // Otherwise the map view's parent is searched for inside the container; that parent is
            // used if it is a FrameLayout, or else wrapped in a new frame at its old index.
            val actualParent = findParentOfView(containerGroup)
            if (actualParent != null) {
                if (actualParent is FrameLayout) {
                    return@run actualParent
                }
                val frame = FrameLayout(context).apply {
                    layoutParams = actualParent.layoutParams
                }
                val index = actualParent.parent?.let { p ->
                    if (p is ViewGroup) {
                        p.indexOfChild(actualParent)
                    } else {
                        -1
                    }
                } ?: -1
                // Wrapping needs the parent's own parent to be a ViewGroup holding it; if it is
                // not, the code falls through to the last option.
                if (index >= 0 && actualParent.parent is ViewGroup) {
                    val parentContainer = actualParent.parent as ViewGroup
                    parentContainer.removeView(actualParent)
                    frame.addView(actualParent)
                    parentContainer.addView(frame, index)
                    return@run frame
                }
            }
            // Last resort: a full-size frame appended to the container after its other children,
            // so it draws above them.
            val fullFrame = FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            containerGroup.addView(fullFrame)
            fullFrame
        }.also { markerFrame = it }
        
        // The view is added to the frame and listed only once the frame exists, keeping
        // markerViews in step with markers.
        frameParent.addView(markerView)
        markerViews.add(markerView)
        
        frameParent.bringChildToFront(markerView)
        markerView.isClickable = true
        markerView.isFocusable = true
        markerView.isFocusableInTouchMode = true
        // These replace the listeners set earlier and are the ones the marker keeps.
        markerView.setOnClickListener(MarkerClickListener(this, data, 1))
        markerView.setOnTouchListener(PressFeedbackListener(this, data, 1))
        
        // Positions and labels are computed only in updateLayout.
        updateLayout()
    }

    /**
     * Detaches every marker view, then empties markers, views and the cache. Each view is removed
     * from the first holder found among the map's parent, the container, the nearest FrameLayout
     * ancestor of the map and the marker frame. Errors on removal are ignored so one failure does
     * not stop the rest. The marker frame itself stays in place.
     */
    fun clear() {
        val parent = mapView.parent as? ViewGroup
        val parentsToCheck = listOfNotNull(parent, container, findFrameParent(), markerFrame)
        for (view in markerViews) {
            for (p in parentsToCheck) {
                try {
                    if (p.indexOfChild(view) >= 0) {
                        p.removeView(view)
                        break
                    }
                } catch (e: Exception) {}
            }
        }
        markerViews.clear()
        markers.clear()
        measurementCache.clear() 
    }

    /**
     * Walks up from the map view's parent and returns the nearest FrameLayout ancestor, or null
     * when none is found before the root.
     */
    private fun findFrameParent(): ViewGroup? {
        var current: ViewGroup? = mapView.parent as? ViewGroup
        while (current != null) {
            if (current is FrameLayout) {
                return current
            }
            current = current.parent as? ViewGroup
        }
        return null
    }
    
    /**
     * Depth-first search of vg's subtree for the group whose direct child is the map view; returns
     * null when the map view is not inside vg.
     */
    private fun findParentOfView(vg: ViewGroup): ViewGroup? {
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)
            if (child == mapView) {
                return vg
            }
            if (child is ViewGroup) {
                val result = findParentOfView(child)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }
    
private val measurementCache = mutableMapOf<String, PointF>() 
/**
 * Returns the view's current size, falling back to its layout params width and height when it has
 * not been laid out; with neither set, a side is 0.
 */
private fun measureView(placed: PlacedView): PointF {
    val lp = placed.view.layoutParams
    val rawWidth = if (placed.view.width > 0) placed.view.width.toFloat() else (lp?.width ?: 0).toFloat()
    val rawHeight = if (placed.view.height > 0) placed.view.height.toFloat() else (lp?.height ?: 0).toFloat()
    return PointF(rawWidth, rawHeight)
}

/**
 * Shifts views along one edge so none overlap and the last stays on screen, changing the x or y
 * held in each PlacedView. Views are sorted along the axis and each is pushed past its
 * predecessor's end plus gap. If the last one's centre then passes maxAlong, all views shift back
 * together. Example on x with gap 10: a view at 50 that is 100 wide pushes the next one from 120
 * to 160. If the last then sits at 1000, 100 wide, with maxAlong 1020, 50 + 1000 - 1020 = 30 moves
 * every view 30 left.
 */
private fun resolveOverlaps(
    views: List<PlacedView>,
    axis: String,
    maxAlong: Float
) {
    // Fewer than two views cannot overlap, so nothing moves, and the end shift is skipped as well.
    if (views.size < 2) return
    
    val sorted = views.sortedWith(
        if (axis == "x") 
            compareBy<PlacedView> { it.x }
        else 
            compareBy<PlacedView> { it.y }
    )
    
    for (i in 1 until sorted.size) {
        val prev = sorted[i - 1]
        val curr = sorted[i]
        val prevSize = measureView(prev)
        if (axis == "x") {
            val minX = prev.x + prevSize.x + gap
            if (curr.x < minX) curr.x = minX
        } else {
            val minY = prev.y + prevSize.y + gap
            if (curr.y < minY) curr.y = minY
        }
    }
    
    val foldCandidate = sorted.lastOrNull()
    if (foldCandidate != null) {
        val currSize = measureView(foldCandidate)
        val foldOver = if (axis == "x") {
            currSize.x / 2 + foldCandidate.x - maxAlong
        } else {
            currSize.y / 2 + foldCandidate.y - maxAlong
        }
        
        if (foldOver > 0) {
            sorted.forEach { view ->
                if (axis == "x") {
                    view.x -= foldOver
                } else {
                    view.y -= foldOver
                }
            }
        }
    }
}

    // Pins markers that are off screen to the nearest map edge and shows their distance
    fun updateLayout() {
        val mapBounds = PointF(mapView.width.toFloat(), mapView.height.toFloat())
        
        // Every view is hidden first, so a marker that no longer qualifies disappears; only those
        // that pass all the checks below are shown again.
        markerViews.forEach { it.visibility = View.GONE }
        
        markers.forEachIndexed { index, data ->
            val id = data.id
            val currentZoom = mapView.map.cameraPosition.zoom
            
            // Takes the first marker with this id, so with duplicate ids they all share the first
            // one's zone settings.
            val matchingMarker = markers.find { marker ->
                marker.id == id
            }
            
            // Hub and location markers use the first sticky location whose id list contains the
            // marker. Service markers build settings from the service icon keyed by the id as
            // text, falling back to range 1.0 and zoom 12.0. Any other type gets no settings and
            // is never shown.
            val zoneSettings = matchingMarker?.let { marker ->
                val geoSearch = GeoSearch.lock
                when (marker.type) {
                    "hub", "location" -> {
                        geoSearch.stickyLocations.entries.find { (_, config) ->
                            config.locationIds.contains(marker.id)
                        }?.value
                    }
                    "service" -> {
                        val zone = geoSearch.serviceIcons[marker.id.toString()]
                        zone?.let {
                            StickyLocationConfig(
                                it.range?.toDouble() ?: 1.0,
                                listOf(marker.id),
                                null,
                                it.zoom?.toDouble() ?: 12.0
                            )
                        }
                    }
                    else -> null
                }
            }
            
            // Applies only when zoomed in at least as far as the zone's zoom; for a zone zoom of
            // 12 the marker can show at 12.5 but not at 11.9.
            if (zoneSettings != null && currentZoom >= zoneSettings.zoom.toFloat()) {
                val map = mapView.map
                val isMarkerVisible = MapGeometry.isPointVisible(map, MapGeometry.toCoordinates(data.coords))
                // Points already on screen stay hidden; the overlay is only for points out of
                // view.
                if (!isMarkerVisible) {
                    val isOutside = if (data.type == "service") {
                        isOutsideServiceRadius(id, data.coords)
                    } else {
                        isOutsideRadius(id, data.coords)
                    }
                    // Shown only while the camera target is closer to the point than the zone
                    // radius; see isOutsideRadius.
                    if (!isOutside) {
                        val viewSize = PointF(mapView.width.toFloat(), mapView.height.toFloat())
                        val center = mapView.map.cameraPosition.target
                        val projectionZoom = mapView.map.cameraPosition.zoom
                        
                        // Both the point and the camera target are projected at the same zoom, and
                        // the target is taken as the view centre, so subtracting the origin gives
                        // the point's position relative to the view's top-left corner.
                        val markerW = MapGeometry.toCoordinates(data.coords)
                        val markerXY = Projection.project(markerW, projectionZoom.toDouble())
                        
                        val centerXY = Projection.project(MapGeometry.toCoordinates(center), projectionZoom.toDouble())
                        val cameraOrigin = PointF(
                            (centerXY.first - viewSize.x / 2).toFloat(),
                            (centerXY.second - viewSize.y / 2).toFloat()
                        )
                        val markerScreenX = markerXY.first - cameraOrigin.x
                        val markerScreenY = markerXY.second - cameraOrigin.y
                        val rightDistance = viewSize.x - markerScreenX
                        
                        // Distances to the left, right, top and bottom edges; a point past the
                        // left side has a negative left distance, which makes it the minimum.
                        val edgeDistances = listOf(
                            markerScreenX,
                            rightDistance,
                            markerScreenY,
                            viewSize.y - markerScreenY
                        )
                        val minDistance = edgeDistances.minOrNull()!!
                        
                        var edgeX = 0f
                        var edgeY = 0f
                        
                        // Branches match by equal value, so on a tie the earlier branch wins, in
                        // the order left, right, top, bottom. Example with a 1080 by 1920 view and
                        // the point at (-200, 500): the distances are -200, 1280, 500 and 1420, so
                        // it pins left at (42, 500), with y clamped into 42..1878.
                        when (minDistance) {
                            markerScreenX -> {
                                edgeY = max(edgeOffset, min(viewSize.y - edgeOffset, markerScreenY.toFloat()))
                                edgeX = edgeOffset
                            }
                            rightDistance -> {
                                edgeX = viewSize.x - edgeOffset
                                edgeY = max(edgeOffset, min(viewSize.y - edgeOffset, markerScreenY.toFloat()))
                            }
                            markerScreenY -> {
                                edgeX = max(edgeOffset, min(viewSize.x - edgeOffset, markerScreenX.toFloat()))
                                edgeY = edgeOffset
                            }
                            else -> {
                                edgeX = max(edgeOffset, min(viewSize.x - edgeOffset, markerScreenX.toFloat()))
                                edgeY = viewSize.y - edgeOffset
                            }
                        }
                        
                        val edge = PointF(edgeX, edgeY)
                        // Skips a marker that has no view at the same index.
                        if (index < markerViews.size) {
                            val placedViews = listOf(PlacedView(markerViews[index], edge.x, edge.y, data))
                            
                            val grouped = mapOf<String, MutableList<PlacedView>>(
                                "top" to mutableListOf(),
                                "bottom" to mutableListOf(),
                                "left" to mutableListOf(),
                                "right" to mutableListOf()
                            )
                            
                            // Classifies each position by edge bands 42 pixels deep; corners count
                            // as top or bottom, so they are spread along x.
                            placedViews.forEach { placed ->
                                val isTopEdge = placed.y <= edgeOffset
                                val isBottomEdge = placed.y >= mapBounds.y - edgeOffset
                                val isLeftEdge = placed.x <= edgeOffset
                                val isRightEdge = placed.x >= mapBounds.x - edgeOffset
                                
                                when {
                                    isTopEdge && isLeftEdge -> grouped["top"]?.add(placed)
                                    isTopEdge && isRightEdge -> grouped["top"]?.add(placed)
                                    isBottomEdge && isLeftEdge -> grouped["bottom"]?.add(placed)
                                    isBottomEdge && isRightEdge -> grouped["bottom"]?.add(placed)
                                    isTopEdge -> grouped["top"]?.add(placed)
                                    isBottomEdge -> grouped["bottom"]?.add(placed)
                                    isLeftEdge -> grouped["left"]?.add(placed)
                                    isRightEdge -> grouped["right"]?.add(placed)
                                }
                            }
                            
                            // Each edge group is spread along the edge's own direction: x for top
                            // and bottom, y for left and right.
                            resolveOverlaps(
                                grouped["top"] ?: mutableListOf<PlacedView>(),
                                "x",
                                mapBounds.x
                            )
                            resolveOverlaps(
                                grouped["bottom"] ?: mutableListOf<PlacedView>(),
                                "x",
                                mapBounds.x
                            )
                            resolveOverlaps(
                                grouped["left"] ?: mutableListOf<PlacedView>(),
                                "y",
                                mapBounds.y
                            )
                            resolveOverlaps(
                                grouped["right"] ?: mutableListOf<PlacedView>(),
                                "y",
                                mapBounds.y
                            )
                            
                            val target = mapView.map.cameraPosition.target
                            // Distance from the camera target to the marker in metres, used for
                            // the label.
                            placedViews.forEach { placed ->
                                val distanceMeters = GeoDistance.kilometers(
                                    MapGeometry.toCoordinates(target),
                                    MapGeometry.toCoordinates(placed.markerData.coords)
                                ) * 1000
                                
                                val v = placed.view
                                v.visibility = View.VISIBLE
                                val measure = measureView(placed)
                                val width = measure.x
                                val height = measure.y
                                
                                val markerWorldPos = placed.markerData.coords
                                // The final placement uses the map's own world-to-screen result
                                // rather than the edge computed above; a null result counts as (0,
                                // 0).
                                val screenPoint = mapView.mapWindow.worldToScreen(markerWorldPos)
                                var screenX = screenPoint?.x ?: 0f
                                val screenY = screenPoint?.y ?: 0f
                                
                                val screenBounds = PointF(mapView.width.toFloat(), mapView.height.toFloat())
                                val distances = listOf(
                                    screenX,
                                    screenBounds.x - screenX,
                                    screenY,
                                    screenBounds.y - screenY
                                )
                                val closestDistance = distances.minOrNull()!!
                                
                                // For the left or right edge, the view's bottom is placed at the
                                // point's height and x is set to that edge's inset. For the top or
                                // bottom edge, the view sits at the top inset or with its bottom
                                // at the bottom inset.
                                val positionY: Float
                                if (closestDistance == screenX) {
                                    positionY = screenY - height
                                    screenX = edgeOffset
                                } else if (closestDistance == distances[1]) {
                                    screenX = screenBounds.x - edgeOffset
                                    positionY = screenY - height
                                } else {
                                    positionY = if (closestDistance == screenY) edgeOffset else screenBounds.y - edgeOffset - height
                                }
                                // Keeps the whole view inside the insets vertically; horizontally
                                // the view is centred on screenX and clamped the same way.
                                // Example: with screenX set to 42 for the left edge and a width of
                                // 177, 42 - 88.5 is below 42, so x becomes 42.
                                val clampedY = max(edgeOffset, min(screenBounds.y - edgeOffset - height, positionY))
                                
                                v.x = max(edgeOffset, min(screenBounds.x - edgeOffset - width, screenX - width / 2))
                                v.y = clampedY
                                v.bringToFront()
                                
                                // Also raises the view within the map view's parent when that
                                // parent is a FrameLayout.
                                val parent = mapView.parent
                                val frameParent = parent as? android.widget.FrameLayout
                                if (frameParent != null) {
                                    frameParent.bringChildToFront(v)
                                }
                                
                                v.requestLayout()
                                
                                // Child 0 is the label added first in addMarker.
                                if (v is LinearLayout && v.childCount > 0) {
                                    val textView = v.getChildAt(0) as? TextView
                                    if (textView != null) {
                                        // Under 1000 metres the label shows whole metres,
                                        // truncated; otherwise it shows kilometres to one decimal
                                        // in the default locale. For example, 850.7 gives 850 м
                                        // and 2400 gives 2.4 км.
                                        val distanceTextRaw = if (distanceMeters < 1000) {
                                            "${distanceMeters.toInt()} м"
                                        } else {
                                            "%.1f км".format(distanceMeters / 1000)
                                        }
                                        textView.text = distanceTextRaw
                                        textView.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Radius in km of the first sticky location whose ids include this id, or 0.0 when none does.
     */
    private fun getZoneRadius(id: Int): Double {
        val range = GeoSearch.lock.stickyLocations.entries.find { (_, config) ->
            config.locationIds.contains(id)
        }?.value?.range
        return range ?: 0.0
    }
    
    /**
     * True when the camera target is at least the zone radius from the point, in kilometres;
     * extended uses five times the radius, so 2 km becomes 10 km. With no zone the radius is 0, so
     * any distance counts as outside and updateLayout keeps the marker hidden.
     */
    fun isOutsideRadius(id: Int, point: Point, extended: Boolean = false): Boolean {
        val map = mapView.map
        val cameraPosition = map.cameraPosition
        val center = cameraPosition.target
        val baseRadius = getZoneRadius(id)
        val actualRadius = if (extended) baseRadius * 5 else baseRadius
        val distance = GeoDistance.kilometers(MapGeometry.toCoordinates(center), MapGeometry.toCoordinates(point))
        return distance >= actualRadius
    }
    
    /**
     * Runs the same test against the service icon's range for the id, using 1.0 km when the icon
     * or its range is missing.
     */
    fun isOutsideServiceRadius(id: Int, point: Point, extended: Boolean = false): Boolean {
        val map = mapView.map
        val cameraPosition = map.cameraPosition
        val center = cameraPosition.target
        val geoSearch = GeoSearch.lock
        val zoneData = geoSearch.serviceIcons[id.toString()]
        val baseRadius = zoneData?.range?.toDouble() ?: 1.0
        val actualRadius = if (extended) baseRadius * 5 else baseRadius
        val distance = GeoDistance.kilometers(MapGeometry.toCoordinates(center), MapGeometry.toCoordinates(point))
        return distance >= actualRadius
    }

    /**
     * Removes the data of the first marker with this id and the first view tagged with it,
     * detaching that view from whichever candidate parent holds it, then runs updateLayout. An
     * unknown id changes nothing and skips the relayout.
     */
    fun removeMarker(id: Int) {
        val markerIndex = markers.indexOfFirst { it.id == id }
        if (markerIndex == -1) {
            return // Маркер не найден
        }

        // Looked up before the data is removed; when no view carries the tag, markerViews is left
        // unchanged.
        val viewIndex = markerViews.indexOfFirst { it.tag == id }
        
        markers.removeAt(markerIndex)

        if (viewIndex != -1 && viewIndex < markerViews.size) {
            val viewToRemove = markerViews[viewIndex]
            val parent = mapView.parent as? ViewGroup
            val parentsToCheck = listOfNotNull(parent, container, findFrameParent(), markerFrame)
            for (p in parentsToCheck) {
                try {
                    if (p.indexOfChild(viewToRemove) >= 0) {
                        p.removeView(viewToRemove)
                        break
                    }
                } catch (e: Exception) {}
            }
            markerViews.removeAt(viewIndex)
        }

        updateLayout()
    }
}
