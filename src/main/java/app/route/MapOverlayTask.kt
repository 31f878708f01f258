package app.route

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PointF
import android.util.Log
import android.view.animation.DecelerateInterpolator
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.RotationType
import com.yandex.runtime.image.ImageProvider

/** Декоративные обновления оверлея; kind выбирает тело. */
internal class MapOverlayTask(
    private val overlay: RouteOverlay,
    private val items: ArrayList<*>,
    private val kind: Int,
) : () -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Each branch has its own try, so a failure in one kind only logs under that kind's
        // message and leaves other groups untouched.
        when (kind) {
            0 -> try {
                // Old labels go first, so percentLabels ends up holding only the placemarks made
                // in this call.
                overlay.clearPercentLabels()
                for (badge in items as ArrayList<Badge>) {
                    val bmp = overlay.createLabelBitmap(badge.label)
                    val placemark = overlay.mapObjects.addPlacemark().apply {
                        geometry = Point(badge.lat, badge.lng)
                        // Anchor (0.5, 1.0) puts the bottom centre of the label on the coordinate,
                        // so the badge sits above the point.
                        setIcon(
                            ImageProvider.fromBitmap(bmp),
                            IconStyle(PointF(0.5f, 1.0f), RotationType.NO_ROTATION, 4470f, false, true, 1f, null),
                        )
                        zIndex = 4470f
                    }
                    // The next kind-0 call clears what is collected here.
                    overlay.percentLabels.add(placemark)
                }
                // Called after both label groups, here and in kind 2, are rebuilt.
                overlay.refreshLabels()
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "setSegmentBadges failed", t)
            }

            1 -> try {
                overlay.clearMarkers()
                // One arrow bitmap is made per call and shared by every marker in the batch.
                val arrow = overlay.createArrowBitmap()
                // Each item is a Pair of numbers (latitude, longitude); going through Number
                // accepts Int, Float or Double values alike.
                for (pos in items as ArrayList<Pair<*, *>>) {
                    val lat = (pos.first as Number).toDouble()
                    val lng = (pos.second as Number).toDouble()
                    val m = overlay.mapObjects.addPlacemark().apply {
                        geometry = Point(lat, lng)
                        // Centred anchor (0.5, 0.5) puts the middle of the arrow on the
                        // coordinate.
                        setIcon(
                            ImageProvider.fromBitmap(arrow),
                            IconStyle(PointF(0.5f, 0.5f), RotationType.NO_ROTATION, 4450f, false, true, 1f, null),
                        )
                        zIndex = 4450f
                    }
                    overlay.markerLabels.add(m)
                }
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "setStopIcons failed", t)
            }

            2 -> try {
                // Every previous bubble is removed from the map before the list is cleared, so
                // none stay drawn without a reference.
                val clearIterator = overlay.alertMarkers.iterator()
                while (clearIterator.hasNext()) {
                    val pm = clearIterator.next()
                    overlay.removePlacemark(pm)
                }
                overlay.alertMarkers.clear()
                for (badge in items as ArrayList<PlacemarkData>) {
                    val bmp = overlay.createInfoBubbleBitmap(badge)
                    val pm = overlay.mapObjects.addPlacemark().apply {
                        geometry = Point(badge.lat, badge.lng)
                        // Anchor (0, 0.5) puts the bubble's left edge, vertically centred, on the
                        // coordinate, so the bubble extends to the right of the point.
                        setIcon(
                            ImageProvider.fromBitmap(bmp),
                            IconStyle(PointF(0f, 0.5f), RotationType.NO_ROTATION, 4500f, false, true, 1f, null),
                        )
                        zIndex = 4500f
                    }
                    overlay.alertMarkers.add(pm)
                }
                overlay.refreshLabels()
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "addStopBadges failed", t)
            }

            3 -> try {
                val removeIterator = overlay.viaMarkers.iterator()
                while (removeIterator.hasNext()) {
                    val pm = removeIterator.next()
                    overlay.removePlacemark(pm)
                }
                overlay.viaMarkers.clear()
                // PreviewPolylineTask draws into the same primaryPolyline, so this also removes a
                // preview line.
                overlay.removePolyline(overlay.primaryPolyline)
                overlay.primaryPolyline = null
                // With no items, both the markers and the connecting line stay removed.
                if (items.isEmpty()) return
                // A single point gets a marker but no line, since a polyline needs two points.
                if (items.size >= 2) {
                    val ordered = ArrayList<Point>(items.size)
                    for (point in items as ArrayList<NumberedPointData>) {
                        ordered.add(Point(point.lat, point.lng))
                    }
                    // Same grey dashed style as the preview line: 20 px dashes and 12 px gaps.
                    overlay.primaryPolyline = overlay.mapObjects.addPolyline(Polyline(ordered)).apply {
                        strokeColor = RouteOverlay.parseColorOrDefault(
                            Color.GRAY,
                            "#94A3B8",
                        )
                        strokeWidth = 5f
                        zIndex = 4000f
                        dashLength = 20f
                        gapLength = 12f
                        dashOffset = 0f
                    }
                }
                for (point in items as ArrayList<NumberedPointData>) {
                    val bmp = overlay.createMarkerBitmap(point.number, point.kind)
                    val pm = overlay.mapObjects.addPlacemark().apply {
                        geometry = Point(point.lat, point.lng)
                        setIcon(
                            ImageProvider.fromBitmap(bmp),
                            IconStyle(PointF(0.5f, 0.5f), RotationType.NO_ROTATION, 4600f, false, true, 1f, null),
                        )
                        // 4600 is the highest zIndex set in this class, so numbered points draw
                        // above labels, bubbles and lines.
                        zIndex = 4600f
                    }
                    overlay.viaMarkers.add(pm)
                }
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "setNumberedPoints failed", t)
            }

            else -> try {
                // The previous reveal is cancelled before its line is removed, so its update
                // listener stops writing to secondaryPolyline.
                overlay.animator?.cancel()
                overlay.animator = null

                for (p in overlay.dashedPolylines) {
                    overlay.removePolyline(p)
                }
                overlay.dashedPolylines.clear()
                overlay.removePolyline(overlay.secondaryPolyline)
                overlay.secondaryPolyline = null
                val routeColor = RouteOverlay.parseColorOrDefault(
                    Color.BLUE,
                    "#2563EB",
                )
                // Collects unselected variants with at least two steps; these are drawn as dashed
                // alternatives.
                val alternatives = ArrayList<ArrayList<Point>>()
                // The labelled run lets return@routeVariantsBody jump past the reveal to drawing
                // the alternatives at once when there is nothing to animate.
                run routeVariantsBody@{
                    // Each variant is a Pair of (list of (lat, lng) pairs, selected flag); e.g.
                    // [(A,false),(B,true),(C,false)] gives alternatives A and C and active B.
                    for (variant in items as ArrayList<Pair<*, *>>) {
                        val steps = variant.first as List<Pair<*, *>>
                        val selected = variant.second as Boolean
                        // Selected variants never become alternatives, and unselected ones with
                        // fewer than two steps are dropped.
                        if (!selected && steps.size >= 2) {
                            val pts = ArrayList<Point>(steps.size)
                            for (i in steps) {
                                pts.add(Point((i.first as Number).toDouble(), (i.second as Number).toDouble()))
                            }
                            alternatives.add(pts)
                        }
                    }
                    // Выбранный вариант, иначе первый из списка.
                    val activeVariant = (
                        items.firstOrNull { (it as Pair<*, *>).second as Boolean }
                            ?: items.firstOrNull()
                        ) as Pair<*, *>? ?: return@routeVariantsBody
                    val activeSteps = activeVariant.first as List<Pair<*, *>>
                    if (activeSteps.size < 2) return@routeVariantsBody
                    // With none selected, the first variant is the active one and no alternative.
                    if (activeVariant.second != true) alternatives.removeAt(0)

                    val reveal = ArrayList<Point>(activeSteps.size)
                    for (step in activeSteps) {
                        reveal.add(Point((step.first as Number).toDouble(), (step.second as Number).toDouble()))
                    }
                    // overlayTag keeps the full active route for RouteConsumer to trim later, and
                    // routeColor is reused when that task has to recreate the line.
                    overlay.overlayTag = reveal
                    overlay.routeColor = routeColor

                    // The line starts with just its first two points; RouteRevealListener
                    // lengthens it on each animation frame.
                    overlay.secondaryPolyline = overlay.mapObjects.addPolyline(Polyline(reveal.subList(0, 2))).apply {
                        strokeColor = routeColor
                        strokeWidth = 6f
                        zIndex = 4000f
                        dashLength = 0f
                        gapLength = 0f
                    }

                    // Animates 0→1 over 700 ms, slowing towards the end; the end listener receives
                    // the alternatives instead of this method drawing them.
                    val va = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 700L
                        interpolator = DecelerateInterpolator(2f)
                        addUpdateListener(RouteRevealListener(overlay, this, reveal))
                        addListener(RouteRevealEndListener(overlay, alternatives, reveal))
                        start()
                    }
                    overlay.animator = va
                    // Returning here skips the drawDashedPolylines call below, so with a reveal
                    // running the alternatives go only to RouteRevealEndListener.
                    return
                }

                // Reached when items are empty or the active variant has fewer than two steps;
                // alternatives are then drawn immediately, without animation.
                overlay.drawDashedPolylines(alternatives)
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "setRouteVariants failed", t)
            }
        }
    }
}
