/*
 * Drives the navigator's per-frame animation on its handler and changes RouteNavigator fields
 * directly. Kind 0 eases focusOffset toward focusOffsetTarget and applies it as the map inset. The
 * other kind advances progress along the route and places the marker between the route line and a
 * dead-reckoned point. It also smooths zoom and camera bearing, moves the camera, and every 500 ms
 * passes the current segment to the route overlay and reports progress. Each instance reposts
 * itself after 16 ms, so the loop lasts until a stop condition returns without posting. On some of
 * those stops it clears pendingUpdate or pendingRouteTask.
 */
package app.nav;

import android.util.Log;

import app.map.RouteProgressListener;
import app.route.RouteConsumer;
import app.route.RouteOverlay;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.PlacemarkMapObject;

/**
 * Kind 0 eases the focus offset. Any other kind runs the position animation frame. Both repost
 * themselves every 16 ms until finished.
 */
public final class NavigatorFrameTask implements Runnable {

    public final int kind;
    public final RouteNavigator navigator;

    public NavigatorFrameTask(RouteNavigator navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The window size is read on every frame, so a resize during the easing uses the
                // new dimensions.
                int width = navigator.mapView.getMapWindow().width();
                int height = navigator.mapView.getMapWindow().height();
                // If the map window has no size yet, pendingUpdate is cleared and the task stops
                // without reposting.
                if (width <= 0 || height <= 0) {
                    navigator.pendingUpdate = null;
                    return;
                }
                double diff = navigator.focusOffsetTarget - navigator.focusOffset;
                // Within 0.002 the zoom snaps to the target and stops. Otherwise it closes 18% of
                // the gap per frame; a gap of 1.0 becomes 0.82.
                if (Math.abs(diff) < 0.002) {
                    navigator.focusOffset = navigator.focusOffsetTarget;
                    // The exact target is applied before stopping, so the last step lands on
                    // focusOffsetTarget and not just near it.
                    navigator.applyFocusInset(width, height, navigator.focusOffset);
                    navigator.pendingUpdate = null;
                } else {
                    navigator.focusOffset += diff * 0.18;
                    navigator.applyFocusInset(width, height, navigator.focusOffset);
                    // Posting the same instance again is what continues the easing.
                    navigator.handler.postDelayed(this, 16L);
                }
                return;
            }
            default: {
                // The loop ends without reposting when inactive, stopped, or when the marker is
                // missing or invalid.
                if (!navigator.isActive || !navigator.isRunning) return;
                PlacemarkMapObject marker = navigator.positionMarker;
                if (marker == null || !marker.isValid()) return;

                // Wall-clock time drives dt and every timer below (followResumeAt, lastAnimTime,
                // routeStartTime, lastProgressCheck, lastUpdateAt), so all of them must hold
                // values from the same clock.
                long now = System.currentTimeMillis();

                long deltaMs = now - navigator.lastUpdateTime;
                // A backward clock gives zero. dt is capped at 0.05 s, so a late frame advances at
                // most 50 ms.
                if (deltaMs < 0) deltaMs = 0;
                double dt = deltaMs / 1000.0;
                if (dt > 0.05) dt = 0.05;
                // lastUpdateTime is stamped on every frame that gets this far, so dt measures the
                // spacing between frames.
                navigator.lastUpdateTime = now;

                // linear zoom based on speed
                double kmh = navigator.speedKph;
                // Converts km/h to m/s. For example, 36 km/h gives 10 m/s.
                double mps = kmh * 1000.0 / 3600.0;

                float targetZoom;
                // The target is 18.6 at 5 km/h or below and 16.2 at 110 or above, linear between.
                // For example, 57.5 km/h gives 17.4. Zoom then eases 5% per frame.
                if (kmh <= 5.0) {
                    targetZoom = 18.6F;
                } else if (kmh >= 110.0) {
                    targetZoom = 16.2F;
                } else {
                    // The slope factor is the float difference 16.2 − 18.6, so the line meets 18.6
                    // at 5 km/h and 16.2 at 110 km/h.
                    targetZoom = (float) ((kmh - 5.0) / 105.0) * -2.3999996F + 18.6F;
                }
                // Example: a zoom of 16.0 heading to a target of 17.0 becomes 16.05 on this frame.
                navigator.zoom = (targetZoom - navigator.zoom) * 0.05F + navigator.zoom;

                double routeProgressTarget;
                // 0 follows the route line and 1 follows the raw position. offRouteDistance
                // between 15 and 45 ramps linearly, so 30 gives 0.5. The offset eases 20% per
                // frame.
                if (navigator.isOffRoute) {
                    // Being off route forces full raw-position following, whatever
                    // offRouteDistance is.
                    routeProgressTarget = 1.0;
                } else {
                    double offDist = navigator.offRouteDistance;
                    if (offDist <= 15.0) {
                        routeProgressTarget = 0.0;
                    } else if (offDist >= 45.0) {
                        routeProgressTarget = 1.0;
                    } else {
                        routeProgressTarget = (offDist - 15.0) / 30.0;
                    }
                }
                // Example: an offset of 0.0 heading to a target of 1.0 becomes 0.2, then 0.36 on
                // the next frame.
                navigator.routeProgressOffset += (routeProgressTarget - navigator.routeProgressOffset) * 0.2;
                double offRouteBlend = navigator.routeProgressOffset;

                double distance;
                // At 0.95 or more, the line distance is not advanced. Running 1.5 s ahead is
                // allowed only when not deviating and the blend is at most 0.05. Otherwise
                // progress is capped at traveledDistance, and lagging closes 6% of the gap per
                // frame.
                if (offRouteBlend < 0.95) {
                    double maxRunAhead = 0.0;
                    // Run-ahead stays zero while deviating or when the blend is above 0.05. In
                    // that case the limit below keeps progress at or below traveledDistance.
                    if (!navigator.deviating && !(offRouteBlend > 0.05)) {
                        maxRunAhead = mps * 1.5;
                    }
                    distance = navigator.progress;
                    // The advance shrinks as the blend grows. At 10 m/s, dt 0.016 and a blend of
                    // 0.25, progress moves 0.12.
                    double advance = mps * dt * (1.0 - offRouteBlend);
                    distance += advance;
                    if (distance < navigator.traveledDistance) {
                        // The lag correction runs after the advance, so both apply in the same
                        // frame. A distance of 100 behind a traveledDistance of 110 gains 0.6
                        // here.
                        distance += (navigator.traveledDistance - distance) * 0.06;
                    }
                    // At 10 m/s with run-ahead allowed, progress may reach traveledDistance + 15
                    // and no further.
                    double limit = navigator.traveledDistance + maxRunAhead;
                    if (distance > limit) distance = limit;
                    navigator.progress = distance;
                }
                // The clamp also runs when the line advance was skipped, so progress is always
                // between 0 and routeLength before the line is sampled.
                distance = kotlin.ranges.RangesKt.coerceIn(navigator.progress, 0.0, navigator.routeLength);
                navigator.progress = distance;

                Point linePos = navigator.pointAtDistance(distance);
                double routeBearing = navigator.bearingAtDistance(navigator.progress);

                double routeBearingNorm = navigator.normalizeAnglePair(routeBearing, navigator.lastGpsBearing);
                // Blends the route bearing toward lastGpsBearing by offRouteBlend, wrapped into 0–360.
                double blendedBearing = (routeBearing + routeBearingNorm * offRouteBlend + 360.0) % 360.0;

                double currentBearing = navigator.cameraBearing;
                // The camera bearing closes 15% of the remaining difference each frame. Adding 360
                // before the modulo keeps a negative result in range: 0° heading to 340° (a −20°
                // turn) becomes 357°.
                double bearingDelta = navigator.normalizeAnglePair(currentBearing, blendedBearing);
                currentBearing = (currentBearing + bearingDelta * 0.15 + 360.0) % 360.0;
                navigator.cameraBearing = currentBearing;
                // cameraBearing, displayedBearing and bearing all hold the same value after this
                // frame.
                navigator.displayedBearing = currentBearing;
                navigator.bearing = currentBearing;

                // anchorLat and anchorLng hold a dead-reckoned latitude and longitude. Each
                // frame moves them along the camera bearing by mps*dt, then pulls them 8% toward
                // lastLat and lastLng.
                Point rawPos = new Point(navigator.anchorLat, navigator.anchorLng);
                Point adv = navigator.destinationPoint(rawPos, navigator.cameraBearing, mps * dt);

                double advLat = adv.getLatitude();
                // Example: an advanced latitude of 10.0 with a lastLat of 10.1 becomes 10.008.
                navigator.anchorLat = advLat + (navigator.lastLat - advLat) * 0.08;

                double advLng = adv.getLongitude();
                navigator.anchorLng = advLng + (navigator.lastLng - advLng) * 0.08;

                double refLat = linePos.getLatitude();
                // A blend of 0 puts the marker on the line. A blend of 1 puts it at the
                // dead-reckoned point.
                double blendLat = refLat + (navigator.anchorLat - refLat) * offRouteBlend;
                double refLng = linePos.getLongitude();
                double blendLng = refLng + (navigator.anchorLng - refLng) * offRouteBlend;
                Point finalPos = new Point(blendLat, blendLng);

                // The geometry is set on every frame. The direction is sent only when it passes
                // the threshold below.
                marker.setGeometry(finalPos);

                // A lastBearingSent below −900 forces a send whatever the angle. The sends below
                // only store values from 0 to 360, so such a value is never produced here.
                double bearingDiff = navigator.normalizeAnglePair(navigator.lastBearingSent, navigator.cameraBearing);
                // Direction is sent only after a change of 0.3° or more, or on the first frame
                // after a reset.
                if (Math.abs(bearingDiff) >= 0.3 || navigator.lastBearingSent < -900.0) {
                    navigator.updateMarkerDirection(navigator.cameraBearing);
                    navigator.lastBearingSent = navigator.cameraBearing;
                }

                // Moves are held while now < followResumeAt. The first frame after that does a
                // 0.6 move and blocks others for 600 ms. After that, a 0.3 move happens at most
                // every 200 ms.
                if (now < navigator.followResumeAt) {
                    // routeReady records that a hold was active, so the first frame after the hold
                    // can be recognised.
                    navigator.routeReady = true;
                } else if (navigator.routeReady) {
                    navigator.routeReady = false;
                    // routeStartTime is set 600 ms ahead, so now − routeStartTime stays negative
                    // for a while. As a result, the 200 ms moves resume 800 ms after the release,
                    // not 600 ms.
                    navigator.routeStartTime = now + 600L;
                    navigator.lastAnimTime = navigator.routeStartTime;

                    navigator.moveCameraAlongRoute(finalPos, 0.6, true);
                } else if (now >= navigator.lastAnimTime && now - navigator.routeStartTime >= 200L) {
                    // Each regular move restamps routeStartTime, which spaces the moves 200 ms
                    // apart. lastAnimTime keeps the value set at the release.
                    navigator.routeStartTime = now;
                    navigator.moveCameraAlongRoute(finalPos, 0.3, false);
                }

                // Consuming and progress reporting run every 500 ms, only while offRouteBlend is
                // below 0.5.
                if (offRouteBlend < 0.5 && now - navigator.lastProgressCheck >= 500L) {
                    navigator.lastProgressCheck = now;
                    double currentDist = kotlin.ranges.RangesKt.coerceIn(navigator.progress, 0.0, navigator.routeLength);
                    int lineSeg = navigator.segmentIndexAt(currentDist);
                    try {
                        Point posAtCurrent = navigator.pointAtDistance(currentDist);
                        RouteOverlay overlay = navigator.overlay;
                        double plat = posAtCurrent.getLatitude();
                        double plng = posAtCurrent.getLongitude();
                        // The overlay receives the segment and the point on the line at the
                        // clamped distance, not the blended marker position.
                        overlay.runOnMainThread(new RouteConsumer(overlay, lineSeg, plat, plng));
                    } catch (Throwable ex) {
                        // Failures are logged so the frame loop keeps reposting.
                        Log.e("Navigator", "consumeRouteTo failed", ex);
                    }

                    RouteProgressListener progressCb = navigator.progressListener;
                    if (progressCb != null) {
                        // The remaining distance is routeLength minus the clamped progress, in the
                        // unit of routeLength, and it never goes below 0.
                        double totalRouteKm = navigator.routeLength - currentDist;
                        if (totalRouteKm < 0.0) totalRouteKm = 0.0;

                        double distToNextStop = totalRouteKm;

                        int wpCount = navigator.waypointIndices.length;
                        // The next stop is the first whose index lies beyond the current segment.
                        // An index past the array uses routeLength. With none, the remaining route
                        // distance is used.
                        for (int wi = 0; wi < wpCount; wi++) {
                            int wpSeg = navigator.waypointIndices[wi];
                            if (wpSeg > lineSeg) {
                                // Example: cumulativeDistances [0, 400, 900], waypointIndices [2],
                                // lineSeg 1 and currentDist 500 give 900 − 500 = 400 to the next
                                // stop.
                                double stopCumDist = wpSeg < navigator.cumulativeDistances.length
                                        ? navigator.cumulativeDistances[wpSeg] : navigator.routeLength;
                                distToNextStop = stopCumDist - currentDist;
                                if (distToNextStop < 0.0) distToNextStop = 0.0;
                                break;
                            }
                        }

                        double routePct = 0.0;
                        if (navigator.routeLength > 0.0) {
                            // Example: 500 along a route of 1000 gives 0.5. A route length of 0
                            // leaves the fraction at 0 instead of dividing by zero.
                            routePct = currentDist / navigator.routeLength;
                            routePct = kotlin.ranges.RangesKt.coerceIn(routePct, 0.0, 1.0);
                        }

                        // Speed is read again here. A remaining 200 at 10 m/s gives an ETA of 20
                        // seconds.
                        double mpsNow = navigator.speedKph * 1000.0 / 3600.0;
                        double etaSeconds = 0.0;
                        // ETA stays 0 at 0.1 m/s or below, avoiding huge or infinite values.
                        if (mpsNow > 0.1) etaSeconds = totalRouteKm / mpsNow;

                        try {
                            // A listener that throws is logged, and the frame goes on to its stop
                            // check and repost.
                            progressCb.onRouteProgress(lineSeg, distToNextStop, routePct, etaSeconds);
                        } catch (Throwable ex) {
                            Log.e("Navigator", "onRouteProgress callback failed", ex);
                        }
                    }
                }

                // With the deviation latch off and no fix for 3 s, the loop stops once progress
                // reaches traveledDistance, within 0.01.
                if (!navigator.deviationLatched && now - navigator.lastUpdateAt > 3000L) {
                    // The 0.01 tolerance matters at zero speed. There the 6% lag correction only
                    // approaches traveledDistance and would take very long to reach it exactly.
                    if (navigator.progress >= navigator.traveledDistance - 0.01) {
                        // With isRunning false, any later run of this task returns at the inactive
                        // check without reposting.
                        navigator.isRunning = false;
                        navigator.pendingRouteTask = null;
                        return;
                    }
                }

                navigator.handler.postDelayed(this, 16L);
                return;
            }
        }
    }
}
