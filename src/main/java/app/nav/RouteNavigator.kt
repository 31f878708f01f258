/*
 * Holds a route polyline with per-segment and cumulative lengths, snaps positions onto it, and
 * uses the result to move the map camera and rotate a position marker. Spherical helpers
 * (distance, initial bearing, destination point) and linear interpolation along the polyline back
 * the camera and progress methods. Progress reports and camera moves both look up route distance
 * through cumulativeDistances, so that array and segmentLengths must match routePoints. Deferred
 * work goes through one main-looper Handler, and each pending runnable is kept in a field so it
 * can be cancelled before a new one is posted. clearRoute empties the route arrays and resets
 * progress, camera and off-route state together.
 */
package app.nav

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.bridge.CameraEventDispatcher
import app.bridge.ModeTaskRunner
import app.map.RouteProgressListener
import app.route.ClearOverlayTask
import app.route.RouteConsumer
import app.route.RouteOverlay
import app.style.RouteStyle
import app.voice.VoiceGuide
import R.TaskRunnable
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class RouteNavigator(
    @JvmField val mapView: MapView,
    val context: Context,
    @JvmField val overlay: RouteOverlay,
) {

    /**
     * Every task here is posted to the main thread, and removeCallbacks only cancels runnables
     * posted through this same Handler.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField var isActive          = false
    @JvmField var isRunning         = false
    @JvmField var isTracking        = false
    @JvmField var progress          = 0.0
    @JvmField var traveledDistance = 0.0
    /**
     * Entry i of cumulativeDistances is read as the route distance at point i, and entry i of
     * segmentLengths as the length from point i to point i+1; segmentIndexAt binary-searches
     * cumulativeDistances, so it must be non-decreasing.
     */
    @JvmField var routePoints: List<RoutePoint>        = emptyList()
    @JvmField var segmentLengths:  DoubleArray         = DoubleArray(0)
    @JvmField var cumulativeDistances: DoubleArray     = DoubleArray(0)
    @JvmField var routeLength      = 0.0
    /**
     * These are point indices; notifyRouteProgress takes the first one greater than the nearest
     * point, so they need ascending order to give the next waypoint.
     */
    @JvmField var waypointIndices: IntArray             = IntArray(0)
    /**
     * Both camera methods use this to pick bearing and tilt: 58° tilt for FOLLOW_3D, flat for
     * FOLLOW_2D, and bearing 0 for NORTH_UP.
     */
    var cameraMode       = CameraMode.FOLLOW_3D
    @JvmField var deviationLatched = false
    @JvmField var routeReady       = false

    @JvmField var routeStartTime   = 0L
    @JvmField var progressListener: RouteProgressListener? = null
    @JvmField var lastProgressCheck = 0L
    /**
     * Only moveCameraAlongRoute reads this; moveCamera always passes 18.2.
     */
    @JvmField var zoom             = 18.2f
    @JvmField var deviating        = false
    /**
     * Passed as the factor to applyFocusInset: 0 puts the focus at 65% of the window height, and
     * larger values move it up.
     */
    @JvmField var focusOffset      = 0.0
    @JvmField var cameraBearing    = 0.0
    @JvmField var focusOffsetTarget = 0.0

    @JvmField var lastLng          = 0.0
    @JvmField var lastGpsBearing   = 0.0
    @JvmField var lastLat          = 0.0
    @JvmField var anchorLng        = 0.0
    @JvmField var lastAnimTime     = 0L

    var cameraCallback   : RouteStyle? = null
    @JvmField var followResumeAt   = 0L
    @JvmField var isOffRoute       = false

    @JvmField var routeProgressOffset = 0.0
    @JvmField var pendingRouteTask: NavigatorFrameTask? = null

    var currentLat       = 0.0
    var currentLng       = 0.0

    @JvmField var bearing          = 0.0
    var onOffRoute: VoiceGuide? = null
    @JvmField var positionMarker:   PlacemarkMapObject? = null
    var markerIcon:       ImageProvider?      = null
    var iconApplied       = false
    /**
     * -999 lies outside 0..360, so no real bearing equals it; clearRoute restores this value.
     */
    @JvmField var lastBearingSent   = -999.0
    @JvmField var pendingUpdate:    NavigatorFrameTask? = null
    @JvmField var lastUpdateTime    = 0L
    @JvmField var pendingMove:      Runnable?    = null
    @JvmField var speedKph          = 0.0
    @JvmField var lastCameraMoveTime = 0L
    @JvmField var lastDeviationTime  = 0L
    var lastSpeedUpdate    = 0L

    @JvmField var savedFocusOffset: Double? = null

    @JvmField var lastUpdateAt = 0L
    @JvmField var pendingRefresh: Runnable? = null

    /**
     * Written by projectOntoRoute in approximate meters, and reset to 0 when the route has fewer
     * than two points.
     */
    @JvmField var offRouteDistance = 0.0

    val cameraListener = CameraEventDispatcher(1, this)

    @JvmField var displayedBearing = 0.0
    @JvmField var anchorLat = 0.0

    // Off-route detection state (RouteUpdateAction).
    @JvmField var lastProgress = 0.0
    @JvmField var stallSince = 0L
    @JvmField var headingMismatchSince = 0L
    @JvmField var farFromRouteSince = 0L
    @JvmField var lastOffRouteAt = 0L

    /**
     * Reapplies focusOffset at the map window's current pixel size.
     */
    fun updateFocusPoint() = applyFocusInset(mapView.mapWindow.width(), mapView.mapWindow.height(), focusOffset)

    fun applyFocusInset(screenW: Int, screenH: Int, factor: Double) {
        // For a 2000 px high window, factor 0 gives y = 1300 and factor 0.5 gives y = 650. A
        // factor above 1 gives a negative y.
        val focusY = ((1.0 - factor) * screenH * 0.65).toFloat()
        try {
            mapView.mapWindow.focusPoint = ScreenPoint(screenW / 2.0f, focusY)
        } catch (e: Throwable) {
            Log.e("Navigator", "applyFocusInset failed", e)
        }
    }

    fun moveCameraAlongRoute(
        position: Point,
        duration: Double,
        animate: Boolean,
    ) {
        try {
            // Both modes take their bearing from cameraBearing. The route direction and the camera
            // heading change together because the same value drives both.
            val (bearingDeg, tiltDeg) = when (cameraMode) {
                CameraMode.FOLLOW_3D -> cameraBearing.toFloat() to 58f
                CameraMode.FOLLOW_2D -> cameraBearing.toFloat() to 0f
                CameraMode.NORTH_UP -> 0f to 0f
            }

            // The target is moved 60 m along cameraBearing even in NORTH_UP, so the camera centres
            // ahead of the position in every mode.
            val aheadPoint = destinationPoint(position, cameraBearing, LOOK_AHEAD_METERS)

            val cameraPosition = CameraPosition(aheadPoint, zoom, bearingDeg, tiltDeg)
            // SMOOTH is used when animate is true, otherwise LINEAR.
            val animType = if (animate) Animation.Type.SMOOTH else Animation.Type.LINEAR

            map().move(
                cameraPosition,
                Animation(animType, duration.toFloat()),
                null,
            )
        } catch (e: Throwable) {
            Log.e("Navigator", "moveCameraAlongRoute failed", e)
        }
    }

    /**
     * Initial great-circle bearing from one point to the other, in degrees clockwise from north.
     */
    fun bearingBetween(from: Point, to: Point): Double {
        val lat1 = PI * from.latitude / 180.0
        val lat2 = PI * to.latitude / 180.0
        val dLon = PI * (to.longitude - from.longitude) / 180.0

        val y = cos(lat2) * sin(dLon)
        val x = sin(lat2) * cos(lat1) - cos(dLon) * (cos(lat2) * sin(lat1))
        val bearing = atan2(y, x) * 180.0 / PI
        // atan2 gives -180..180; adding 360 and taking the remainder maps, for example, -90 to
        // 270, so the result stays in [0, 360).
        return (bearing + 360.0) % 360.0
    }

    /** Signed difference [to] - [from] in degrees, wrapped into [-180, 180]. */
    fun normalizeAnglePair(from: Double, to: Double): Double {
        var delta = to - from
        // Example: from 350 to 10 gives -340, and one pass adds 360 to give +20, the short way
        // round.
        while (delta > 180.0) delta -= 360.0
        while (delta < -180.0) delta += 360.0
        return delta
    }

    /**
     * Haversine distance on a sphere of radius EARTH_RADIUS_METERS, returned in meters.
     */
    fun computeDistance(p1: Point, p2: Point): Double {
        val lat1 = p1.latitude * PI / 180.0
        val lat2 = p2.latitude * PI / 180.0
        val dLat = (p2.latitude - p1.latitude) * PI / 180.0
        val dLon = (p2.longitude - p1.longitude) * PI / 180.0

        val a = sin(dLat / 2.0) * sin(dLat / 2.0) +
                cos(lat1) * cos(lat2) * sin(dLon / 2.0) * sin(dLon / 2.0)
        // c is the central angle in radians; multiplied by the radius it gives the arc length.
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
        return EARTH_RADIUS_METERS * c
    }

    /**
     * Spherical forward step: the point reached by going distance meters from the start along the
     * given bearing.
     */
    fun destinationPoint(from: Point, bearing: Double, distance: Double): Point {
        val earthRadius = 6371000.0
        val lat1 = PI * from.latitude / 180.0
        val lon1 = PI * from.longitude / 180.0
        val brg = PI * bearing / 180.0
        // Angular distance in radians; 60 m gives about 9.4e-6.
        val d = distance / earthRadius

        val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(brg))
        val lon2 = lon1 + atan2(
            sin(brg) * sin(d) * cos(lat1),
            cos(d) - sin(lat1) * sin(lat2),
        )

        return Point(lat2 * 180.0 / PI, lon2 * 180.0 / PI)
    }

    /**
     * Snap [lat]/[lon] to the nearest polyline position. If [progressHint] >= 0, only segments
     * within ±300m of that value are considered; when none of them qualifies the whole route is
     * searched. Updates [offRouteDistance].
     */
    fun projectOntoRoute(lat: Double, lon: Double, progressHint: Double = -1.0): Double {
        val pts = routePoints
        if (pts.size < 2) { offRouteDistance = 0.0; return 0.0 }

        val useHint = progressHint >= 0.0
        val lo = progressHint - PROGRESS_SNAP_WINDOW
        val hi = progressHint + PROGRESS_SNAP_WINDOW
        // Longitudes are multiplied by cos(lat), so near this latitude one unit of x and one unit
        // of y cover about the same ground. The segment math can then treat degrees as flat
        // coordinates.
        val lonScale = cos(Math.PI * lat / 180.0)

        var bestDistSq = Double.MAX_VALUE
        var bestOffset = 0.0
        var found = false

        for (i in 0 until pts.size - 1) {
            // A segment whose index is beyond either length array counts as starting at 0 with
            // length 0.
            val segStart = if (i < cumulativeDistances.size) cumulativeDistances[i] else 0.0
            val segLen = if (i < segmentLengths.size) segmentLengths[i] else 0.0
            // With hint 1000 the window is 700..1300, so a segment covering 600..690 is skipped.
            if (useHint && (segStart + segLen < lo || segStart > hi)) continue

            val a = pts[i]
            val b = pts[i + 1]
            val ax = a.lng * lonScale; val ay = a.lat
            val bx = b.lng * lonScale; val by = b.lat
            val px = lon * lonScale; val py = lat

            val dx = bx - ax; val dy = by - ay
            val lenSq = dx * dx + dy * dy
            // t is the projection of the position onto the segment, clamped to 0..1 so the nearest
            // point stays on the segment. A zero-length segment uses its start.
            val t = if (lenSq <= 0.0) 0.0 else {
                (((px - ax) * dx + (py - ay) * dy) / lenSq).coerceIn(0.0, 1.0)
            }
            val cx = ax + t * dx; val cy = ay + t * dy
            val ex = px - cx; val ey = py - cy
            val distSq = ex * ex + ey * ey

            if (distSq < bestDistSq) {
                bestDistSq = distSq
                // Example: segStart 500, segLen 80 and t 0.25 give an offset of 520 m.
                bestOffset = segStart + t * segLen
                found = true
            }
        }
        if (useHint && !found) return projectOntoRoute(lat, lon)

        // The best squared distance is in scaled degrees; 111320 converts degrees to approximate
        // meters.
        offRouteDistance = if (bestDistSq >= Double.MAX_VALUE) 0.0
        else sqrt(bestDistSq) * 111320.0
        return bestOffset
    }

    fun animatePlacemark(
        marker: PlacemarkMapObject,
        target: Point,
        durationSeconds: Double,
        previousBearing: Double,
        startBearing: Double,
        targetBearing: Double,
    ) {
        // Cancels a marker animation that is still running, so two tasks never move the same
        // marker.
        pendingMove?.let { handler.removeCallbacks(it) }
        pendingMove = null

        val startTimeMs = System.currentTimeMillis()
        // 0.5 s gives 500 ms; anything shorter than 32 ms, including 0, is raised to 32.
        val durationMs = max(32L, (1000 * durationSeconds).toLong())
        // Starting from the marker's current geometry lets a new move continue from wherever an
        // interrupted one left the marker.
        val startPoint = marker.geometry

        // Shared with the animation task, which updates it on every frame.
        val bearingRef = Ref.DoubleRef()
        bearingRef.element = previousBearing

        val task = MarkerArcRunnable(
            this,
            marker,
            startTimeMs,
            durationMs,
            startPoint,
            target,
            bearingRef,
            startBearing,
            targetBearing,
        )

        // Kept so the next call can cancel this task before it finishes.
        pendingMove = task
        handler.post(task)
    }

    fun updateMarkerDirection(degrees: Double) {
        val marker = positionMarker ?: return
        if (!marker.isValid) return

        val icon = markerIcon ?: return

        // The icon is set once with ROTATE and centred by the (0.5, 0.5) anchor, so later
        // direction writes turn it around its middle. If setIcon throws, the flag stays false, no
        // direction is written, and the next call tries again.
        if (!iconApplied) {
            val style = IconStyle(
                PointF(0.5f, 0.5f),
                RotationType.ROTATE,
                6000f,
                false,
                true,
                1f,
                null,
            )
            try {
                marker.setIcon(icon, style)
                iconApplied = true
            } catch (e: Throwable) {
                Log.e("Navigator", "setIcon failed", e)
                return
            }
        }

        marker.direction = degrees.toFloat()
    }

    fun clearRoute() {
        // A failure to clear the overlay is logged, and the state reset below still runs.
        try { overlay.runOnMainThread(ClearOverlayTask(overlay, 1)) }
        catch (e: Throwable) { Log.e("Navigator", "clearRoute: overlay.clearAll failed", e) }
        pendingRouteTask?.let { handler.removeCallbacks(it) }
        pendingRouteTask = null

        isRunning = false
        progress = 0.0
        traveledDistance = 0.0
        cameraBearing = 0.0
        lastAnimTime = 0L
        lastBearingSent = -999.0
        lastUpdateTime = 0L
        routeReady = false
        lastCameraMoveTime = 0L

        isTracking = false
        routePoints = emptyList()
        segmentLengths = DoubleArray(0)
        cumulativeDistances = DoubleArray(0)
        routeLength = 0.0
        waypointIndices = IntArray(0)
        lastProgressCheck = 0L

        isOffRoute = false
        lastDeviationTime = 0L
        lastSpeedUpdate = 0L
        lastProgress = 0.0
        stallSince = 0L
        headingMismatchSince = 0L
        farFromRouteSince = 0L
        lastOffRouteAt = 0L
        deviationLatched = false
        routeProgressOffset = 0.0
        offRouteDistance = 0.0
        lastLng = 0.0
        lastGpsBearing = 0.0
        lastLat = 0.0
    }

    /**
     * Returns the nearest vertex, not the nearest segment, compared in raw degrees without
     * longitude scaling. It returns -1 for an empty route, and the first index wins when distances
     * tie.
     */
    fun nearestRoutePointIndex(lat: Double, lon: Double): Int {
        if (routePoints.isEmpty()) return -1
        val size = routePoints.size
        var bestDistSq = Double.MAX_VALUE
        var bestIdx = 0
        for (i in 0 until size) {
            val pt = routePoints[i]
            val dLat = pt.lat - lat
            val dLon = pt.lng - lon
            val distSq = dLon * dLon + dLat * dLat
            if (distSq < bestDistSq) {
                bestIdx = i
                bestDistSq = distSq
            }
        }
        return bestIdx
    }

    fun map(): Map = mapView.mapWindow.map

    fun notifyRouteProgress(latitude: Double, longitude: Double, speed: Double) {
        if (!isTracking || routePoints.isEmpty()) return
        val listener = progressListener ?: return

        val now = System.currentTimeMillis()
        // Throttled: calls within 500 ms of the last accepted one are dropped.
        if (now - lastProgressCheck < PROGRESS_INTERVAL_MS) return
        lastProgressCheck = now

        val bestIdx = nearestRoutePointIndex(latitude, longitude)
        if (bestIdx < 0) return

        try {
            // Hands the nearest index and position to the overlay on its main thread.
            overlay.runOnMainThread(RouteConsumer(overlay, bestIdx, latitude, longitude))
        } catch (e: Throwable) {
            Log.e("Navigator", "consumeRouteTo failed", e)
        }

        // Progress is measured at the nearest vertex, so it advances in steps of whole points.
        val currentDistance = if (bestIdx < cumulativeDistances.size)
            cumulativeDistances[bestIdx]
        else
            routeLength

        val remainingMeters = (routeLength - currentDistance).coerceAtLeast(0.0)

        // Example: at cumulative 1200 m with the next waypoint at 2000 m this gives 800. With no
        // later waypoint it falls back to the remaining distance.
        val nextWaypointMeters = waypointIndices
            .firstOrNull { it > bestIdx }
            ?.let { wpIdx ->
                val wpDist = if (wpIdx < cumulativeDistances.size)
                    cumulativeDistances[wpIdx]
                else routeLength
                (wpDist - currentDistance).coerceAtLeast(0.0)
            } ?: remainingMeters

        // A zero-length route reports 0 rather than dividing by zero.
        val progressRatio = ((currentDistance / routeLength).takeIf { routeLength > 0.0 } ?: 0.0)
            .coerceIn(0.0, 1.0)

        // Converts km/h to m/s, so 36 km/h gives 10. Then 1500 m remaining gives an ETA of 150 s,
        // while speeds of 0.36 km/h or less report an ETA of 0.
        val speedMs = (speed * 1000.0 / 3600.0).takeIf { it > 0.1 }
        val etaSec = if (speedMs != null) remainingMeters / speedMs else 0.0

        try {
            listener.onRouteProgress(bestIdx, nextWaypointMeters, progressRatio, etaSec)
        } catch (e: Throwable) {
            Log.e("Navigator", "onRouteProgress callback failed", e)
        }
    }

    fun moveCamera(position: Point, bearing: Double, dt: Double) {
        try {
            val (bearingDeg, tiltDeg) = when (cameraMode) {
                CameraMode.FOLLOW_3D -> bearing.toFloat() to 58f
                CameraMode.FOLLOW_2D -> bearing.toFloat() to 0f
                CameraMode.NORTH_UP -> 0f to 0f
            }

            val aheadPoint = destinationPoint(position, bearing, LOOK_AHEAD_METERS)

            val cameraPosition = CameraPosition(aheadPoint, 18.2f, bearingDeg, tiltDeg)
            // dt 0.1 gives 0.375 s and dt 1 gives 1.5 s. The animation is longer than dt, so a
            // move issued every dt seconds replaces the previous one before it ends.
            val duration = (max(CAMERA_SMOOTH_MIN_DURATION, dt) * 1.5).toFloat()
            map().move(
                cameraPosition,
                Animation(Animation.Type.LINEAR, duration),
                null,
            )
        } catch (e: Throwable) {
            Log.e("Navigator", "moveCamera failed", e)
        }
    }

    /**
     * Returns the point reached after distance meters along the route, interpolated linearly in
     * lat/lng within one segment.
     */
    fun pointAtDistance(distance: Double): Point {
        val pts = routePoints
        val n = pts.size
        // With no route points, this falls back to currentLat/currentLng.
        if (n == 0) return Point(currentLat, currentLng)
        if (n == 1) return Point(pts[0].lat, pts[0].lng)

        val idx = segmentIndexAt(distance)
        val a = pts[idx]
        val b = pts[idx + 1]
        val segStart = cumulativeDistances[idx]
        val segLen = segmentLengths[idx]
        // Example: segStart 100, segLen 50 and distance 125 give t 0.5, the segment midpoint.
        val t = if (segLen > 0.0) ((distance - segStart) / segLen).coerceIn(0.0, 1.0) else 0.0

        return Point(
            a.lat + (b.lat - a.lat) * t,
            a.lng + (b.lng - a.lng) * t,
        )
    }

    /** Runs [action] right away on the main thread, otherwise posts it there. */
    fun runOnMainThread(action: () -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            return
        }
        handler.post(ModeTaskRunner(2, action))
    }

    fun createFittedBitmap(source: Bitmap, width: Int, height: Int): Bitmap {
        // The output is always exactly width × height with transparent ARGB pixels; the source is
        // drawn into it.
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.density = context.resources.displayMetrics.densityDpi
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

        val srcW = source.width.toFloat()
        val srcH = source.height.toFloat()
        // A source with no pixels returns the blank output.
        if (srcW <= 0 || srcH <= 0) return out

        val dstW = width.toFloat()
        val dstH = height.toFloat()

        // Fits the whole source inside the output. A 100×50 source in 64×64 scales by 0.64 to
        // 64×32 and is centred with top 16.
        val scale = min(dstW / srcW, dstH / srcH)
        val scaledW = srcW * scale
        val scaledH = srcH * scale
        val left = (dstW - scaledW) / 2f
        val top = (dstH - scaledH) / 2f

        val dest = RectF(left, top, left + scaledW, top + scaledH)
        canvas.drawBitmap(source, null, dest, paint)
        return out
    }

    /**
     * Returns the index of the segment containing distance, clamped to 0..n-2.
     */
    fun segmentIndexAt(distance: Double): Int {
        val cum = cumulativeDistances
        val n = cum.size
        if (n < 2) return 0
        if (distance <= 0.0) return 0
        if (distance >= routeLength) return n - 2

        var lo = 0
        var hi = n - 1
        // Finds the first index whose cumulative distance is greater than distance. With cum [0,
        // 100, 250, 400], distance 150 ends at lo 2 and returns segment 1; distance exactly 100
        // also returns 1, so a vertex belongs to the segment that starts there.
        while (lo < hi) {
            val mid = (lo + hi) / 2
            if (cum[mid] <= distance) lo = mid + 1 else hi = mid
        }
        return min(max(lo - 1, 0), n - 2)
    }

    /** Re-posts the refresh task [seconds] (+500 ms) from now while [speedKph] is positive. */
    fun scheduleRefresh(seconds: Double) {
        // The old task is cancelled before the speed is checked, so setting speedKph to 0 or
        // below stops the refreshes. seconds 2 gives a 2500 ms delay.
        pendingRefresh?.let { handler.removeCallbacks(it) }
        if (speedKph <= 0.0) return
        val task = TaskRunnable(15, this)
        pendingRefresh = task
        handler.postDelayed(task, (seconds * 1000).toLong() + 500L)
    }

    /** Starts the update task unless it is already running. */
    fun startUpdateTask() {
        if (pendingUpdate != null) return
        val task = NavigatorFrameTask(this, 0)
        pendingUpdate = task
        handler.post(task)
    }

    fun bearingAtDistance(distance: Double): Double {
        val pts = routePoints
        // With fewer than two points the current bearing field is returned unchanged.
        if (pts.size < 2) return bearing

        val start = distance.coerceIn(0.0, routeLength)
        val ahead = min(start + BEARING_LOOKAHEAD_METERS, routeLength)

        // The direction is taken over the next 12 m. Near the end, where less than 1 m remains, it
        // uses the 12 m behind instead. Example: on a 500 m route at 499.5 it measures from 487.5
        // to 499.5.
        if (ahead - start >= 1.0) {
            return bearingBetween(
                pointAtDistance(start),
                pointAtDistance(ahead),
            )
        }

        val behind = max(0.0, start - BEARING_LOOKAHEAD_METERS)
        if (start - behind >= 1.0) {
            return bearingBetween(
                pointAtDistance(behind),
                pointAtDistance(start),
            )
        }

        // Reached only when the route is shorter than 1 m; the containing segment's own direction
        // is used.
        val idx = segmentIndexAt(start)
        val a = pts[idx]
        val b = pts[idx + 1]
        return bearingBetween(
            Point(a.lat, a.lng),
            Point(b.lat, b.lng),
        )
    }

    companion object {
        // presentation
        private const val BEARING_LOOKAHEAD_METERS = 12.0
        private const val CAMERA_SMOOTH_MIN_DURATION = 0.25
        /**
         * Half-width of the window that projectOntoRoute searches around a progress hint.
         */
        private const val PROGRESS_SNAP_WINDOW = 300.0
        /**
         * Both camera methods aim this far ahead of the position along the bearing.
         */
        private const val LOOK_AHEAD_METERS = 60.0
        private const val PROGRESS_INTERVAL_MS = 500L

        // numeric
        private const val EARTH_RADIUS_METERS      = 6_371_000.0
    }

}
