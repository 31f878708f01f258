/*
 * Loads a new route into a RouteNavigator in one pass. It measures every leg and the running
 * distance, snaps each stop to a route point and cancels pending handler callbacks. It then resets
 * progress and deviation state and, when a last position is known, restarts the frame task from
 * that position. Finally it draws the polyline and placemarks and fits the camera. The order
 * matters: routeLength must be set before the snapped progress is clamped to it, and the old frame
 * task is removed before a new one is posted.
 */
package app.nav;

import app.dispatch.DispatchRunnable;
import app.route.MapOverlayTask;
import app.route.PlacemarkData;
import app.route.PolylineDrawTask;
import app.route.RouteOverlay;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;

public final class RouteLoader implements Function0<Object> {

    public final RouteNavigator navigator;
    public final ArrayList waypoints;
    public final ArrayList segments;
    public final boolean skipFocus;

    public RouteLoader(RouteNavigator navigator, ArrayList waypoints, ArrayList segments, boolean skipFocus) {
        this.navigator = navigator;
        this.waypoints = waypoints;
        this.segments = segments;
        this.skipFocus = skipFocus;
    }

    @Override
    public final Object invoke() {
        // 1. route points
        navigator.routePoints = waypoints;

        // With fewer than two points there are no legs, so both arrays are empty and the length is
        // 0; a single point gives a cumulativeDistances of length 0, not 1.
        if (waypoints.size() >= 2) {
            // Example: three points with legs of 100 and 50 give segmentLengths [100, 50],
            // cumulativeDistances [0, 100, 150] and routeLength 150.
            navigator.segmentLengths = new double[waypoints.size() - 1];
            navigator.cumulativeDistances = new double[waypoints.size()];
            navigator.cumulativeDistances[0] = 0.0;
            double total = 0.0;
            int last = waypoints.size() - 1;
            for (int i = 0; i < last; i++) {
                RoutePoint pointA = (RoutePoint) waypoints.get(i);
                RoutePoint pointB = (RoutePoint) waypoints.get(i + 1);
                double legDist = navigator.computeDistance(
                        new Point(pointA.lat, pointA.lng),
                        new Point(pointB.lat, pointB.lng));
                navigator.segmentLengths[i] = legDist;
                total += legDist;
                navigator.cumulativeDistances[i + 1] = total;
            }
            navigator.routeLength = total;
        } else {
            navigator.segmentLengths = new double[0];
            navigator.cumulativeDistances = new double[0];
            navigator.routeLength = 0.0;
        }

        // 2. waypoint indices
        // Holds one route-point index per stop, in stop order.
        navigator.waypointIndices = new int[segments.size()];
        int wi = 0;
        for (Object obj : segments) {
            RouteStop stop = (RouteStop) obj;
            // Two stops close to the same spot can map to the same index.
            navigator.waypointIndices[wi] = navigator.nearestRoutePointIndex(stop.lat, stop.lng);
            wi++;
        }

        // 3. tracking state
        boolean isEmpty = waypoints.isEmpty();
        // Tracking is off only for an empty list; a single point still counts as tracking, but the
        // resume step and the polyline need at least two.
        navigator.isTracking = !isEmpty;
        android.os.Handler handler = navigator.handler;
        // Pending move and refresh callbacks are cleared only for a non-empty route; loading an
        // empty one leaves them scheduled.
        if (!isEmpty) {
            java.lang.Runnable pending = navigator.pendingMove;
            if (pending != null) {
                handler.removeCallbacks(pending);
            }
            navigator.pendingMove = null;
            java.lang.Runnable refresh = navigator.pendingRefresh;
            if (refresh != null) {
                handler.removeCallbacks(refresh);
            }
            navigator.pendingRefresh = null;
        }

        // 4. cancel any active route task
        NavigatorFrameTask routeTask = navigator.pendingRouteTask;
        // Unlike the callbacks above, the frame task is removed for every load, empty or not, so
        // no frame runs against the previous route's arrays.
        if (routeTask != null) {
            handler.removeCallbacks(routeTask);
        }
        navigator.pendingRouteTask = null;

        // 5. reset navigation state
        navigator.isRunning = false;
        navigator.progress = 0.0;
        navigator.traveledDistance = 0.0;
        navigator.routeStartTime = 0L;
        // -999 means no bearing has been sent yet. NavigatorFrameTask treats any value below -900 as
        // a reason to send the next bearing unconditionally.
        navigator.lastBearingSent = -999.0;
        navigator.deviationLatched = false;
        navigator.lastCameraMoveTime = 0L;
        navigator.lastDeviationTime = 0L;
        navigator.isOffRoute = false;
        navigator.lastProgress = 0.0;
        navigator.stallSince = 0L;
        navigator.headingMismatchSince = 0L;
        navigator.farFromRouteSince = 0L;
        navigator.lastOffRouteAt = 0L;
        navigator.routeProgressOffset = 0.0;

        // 6. resume animation if we have a current position
        if (navigator.isTracking && navigator.isActive && waypoints.size() >= 2) {
            // A position of exactly 0,0 is treated as no known position, so no animation is
            // resumed.
            if (navigator.lastLat != 0.0 || navigator.lastLng != 0.0) {
                double snapped = navigator.projectOntoRoute(navigator.lastLat, navigator.lastLng, -1.0);
                // Keeps progress inside [0, routeLength]; for example, a snapped value of 160 on a
                // 150 m route becomes 150.
                double clamped = kotlin.ranges.RangesKt.coerceIn(snapped, 0.0, navigator.routeLength);
                navigator.progress = clamped;
                navigator.traveledDistance = clamped;
                // All three bearing fields get the same value so the camera starts aligned with
                // the route instead of turning from an old heading.
                double bearing = navigator.bearingAtDistance(clamped);
                navigator.cameraBearing = bearing;
                navigator.displayedBearing = bearing;
                navigator.bearing = bearing;
                navigator.anchorLat = navigator.lastLat;
                navigator.anchorLng = navigator.lastLng;
                navigator.isRunning = true;
                // Stamping the current time means the first frame measures elapsed time from now,
                // not from a stale value.
                navigator.lastUpdateTime = System.currentTimeMillis();

                NavigatorFrameTask newTask = navigator.pendingRouteTask;
                if (newTask != null) {
                    handler.removeCallbacks(newTask);
                }
                // The task is stored in pendingRouteTask so the next load can remove it before
                // posting another.
                NavigatorFrameTask task = new NavigatorFrameTask(navigator, 1);
                navigator.pendingRouteTask = task;
                handler.post(task);
            }
        }

        // 7. overlay
        RouteOverlay overlay = navigator.overlay;

        if (waypoints.size() >= 2) {
            // The polyline is built from lat/lng pairs in route order and drawn on the main thread
            // in a fixed colour.
            ArrayList coords = new ArrayList(waypoints.size());
            for (Object obj : waypoints) {
                RoutePoint point = (RoutePoint) obj;
                coords.add(new Pair(point.lat, point.lng));
            }
            overlay.runOnMainThread(new PolylineDrawTask(coords, overlay, "#2563EB"));
        }

        if (!segments.isEmpty()) {
            // Each stop becomes one placemark carrying its time label, distance label and colour.
            ArrayList placemarks = new ArrayList(segments.size());
            for (Object obj : segments) {
                RouteStop stop = (RouteStop) obj;
                placemarks.add(new PlacemarkData(
                        stop.lat, stop.lng, stop.timeLabel, stop.distanceLabel, stop.color));
            }
            overlay.runOnMainThread(new MapOverlayTask(overlay, placemarks, 2));
        }

        if (waypoints.size() >= 2 && !this.skipFocus) {
            // Focus runs now and again at 250 and 700 ms. skipFocus suppresses all three.
            // Each fit also holds camera following for 3.5 s.
            DispatchRunnable focusRunnable = new DispatchRunnable(10, overlay, navigator);
            focusRunnable.run();
            // The delayed posts are not stored in any field, so a later load does not cancel them.
            handler.postDelayed(focusRunnable, 250L);
            handler.postDelayed(focusRunnable, 700L);
        }

        // Unit is returned on every path, including an empty route.
        return Unit.INSTANCE;
    }
}
