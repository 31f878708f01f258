/*
 * Applies one GPS fix to the navigator, only while it is active and its placemark is valid. With
 * tracking on and at least two route points, it snaps the fix to a distance along the route and
 * updates the timers for stall, heading mismatch and distance from the route. From these it sets
 * the off-route state, calls onOffRoute on entry and then at most every 20 s, and starts the frame
 * loop on the first fix. Without that route it moves and rotates the placemark itself, preferring
 * a route bearing, and moves the camera with the same step time.
 */
package app.nav

import android.util.Log
import com.yandex.mapkit.geometry.Point
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

class RouteUpdateAction(
    private val navigator: RouteNavigator,
    private val latitude: Double,
    private val longitude: Double,
    private val bearing: Double?,
    private val speed: Double?
) : () -> Unit {
    override fun invoke() {
        val lat = latitude
        val lng = longitude
        val brg = bearing
        val spd = speed
        val n = navigator
        if (!n.isActive) return
            val pl = n.positionMarker
            if (pl == null || !pl.isValid) {
                return
            }
            if (n.isTracking && n.routePoints.size >= 2) {
                // Cancel any pending animation to avoid overlaps
                n.pendingMove?.let { n.handler.removeCallbacks(it) }
                n.pendingMove = null
                n.pendingRefresh?.let { n.handler.removeCallbacks(it) }
                n.pendingRefresh = null

                val now = System.currentTimeMillis()
                // Once running, the current progress is passed as a hint; before the first fix
                // -1.0 is passed.
                val snapped = n.projectOntoRoute(lat, lng, if (n.isRunning) n.progress else -1.0)
                val lateralDistance = n.offRouteDistance

                // Nastavi posledno pozicijo
                n.lastLat = lat
                n.lastLng = lng

                // Sprejmi heading samo, če je možen po formatu; sicer ohranjamo prejšnji
                if (brg != null && brg >= 0 && brg <= 360) n.lastGpsBearing = brg

                // Hitrost (uporabi povdeno/fallback)
                val speedKph = spd ?: n.speedKph
                val routeBearing = n.bearingAtDistance(snapped)
                val absDiff = abs(n.normalizeAnglePair(n.lastGpsBearing, routeBearing))
                val hasYaw = (brg != null && brg >= 0 && brg <= 360)

                // Izračunaj hitrost korakanja po poti (upoštevaj smer poti)
                val delta = snapped - n.lastProgress
                // delta is how far the snapped distance moved since the previous fix; storing
                // snapped makes the next fix measure from this one.
                n.lastProgress = snapped

                // Zaznavanje odmika od poti
                if (lateralDistance > 25.0 && delta < 2.0) {
                    if (n.stallSince == 0L) n.stallSince = now
                } else n.stallSince = 0L
                // Example: stallSince 10000 and now 11000 give exactly 1000 ms, so the fix counts
                // as stalled.
                val stalledLong = (n.stallSince > 0L && (now - n.stallSince) >= 1000L)
                // A heading check needs a valid GPS bearing in 0..360, a speed above 8 km/h and
                // more than 45° between GPS and route bearing.
                var offNow = stalledLong || (hasYaw && speedKph > 8.0 && absDiff > 45.0)
                n.deviating = offNow
                if (offNow) n.deviationLatched = true
                // Latching sets while deviating and clears below 35 m, so between those states the
                // latch holds its last value.
                if (lateralDistance < 35.0) n.deviationLatched = false

                // Pragovi in trajanja
                val lateralThreshold = if (offNow) 25.0 else 60.0
                // While deviating, the far window needs more than 25 m for 1.2 s; otherwise it
                // needs more than 60 m for 4 s.
                val offDuration = if (offNow) 1200L else 4000L
                // Heading far from the route bearing while moving
                val sideHardTrigger = hasYaw && speedKph > 8.0 && absDiff > 50.0
                if (sideHardTrigger) {
                    if (n.headingMismatchSince == 0L) n.headingMismatchSince = now
                } else n.headingMismatchSince = 0L
                // The hard heading trigger must hold for 1.5 s; any fix without it resets the
                // timer.
                val sideHardLong = (n.headingMismatchSince > 0L && (now - n.headingMismatchSince) >= 1500L)

                // Okno oddaljenosti od poti
                if (lateralDistance > lateralThreshold) {
                    // Between the threshold and 35 m neither branch runs, so the timer keeps
                    // going; e.g. at 45 m with a 60 m threshold.
                    if (n.farFromRouteSince == 0L) n.farFromRouteSince = now
                } else if (lateralDistance < 35.0) {
                    n.farFromRouteSince = 0L
                    // Če ne vidimo nikakršnih triggerjev (bočni tudi ne), sprostimo blokado takoj
                    if (n.isOffRoute && !sideHardTrigger) {
                        n.isOffRoute = false
                        n.deviationLatched = false
                        n.offRouteDistance = 0.0
                        n.anchorLat = lat
                        n.anchorLng = lng
                        n.progress = snapped.coerceIn(0.0, n.routeLength)
                        n.traveledDistance = n.progress
                        n.cameraBearing = n.bearingAtDistance(n.progress)
                    }
                }
                val farFromRouteLong = (n.farFromRouteSince > 0L && (now - n.farFromRouteSince) >= offDuration)

                if (farFromRouteLong || sideHardLong) {
                    // The first detection records the time and calls onOffRoute; callback errors
                    // are logged and do not stop the update.
                    if (!n.isOffRoute) {
                        n.isOffRoute = true
                        n.lastOffRouteAt = now
                        n.onOffRoute?.let { cb ->
                            try { cb.invoke(lat, lng) } catch (e: Throwable) { Log.e("Navigator", "onOffRoute callback failed", e) }
                        }
                    } else {
                        // Ponovi klic vsakih 20 s
                        val repeatEvery20s = 20000L
                        // Example: lastOffRouteAt 5000 and now 25000 give 20000 ms, so the
                        // callback repeats.
                        if ((now - n.lastOffRouteAt) >= repeatEvery20s) {
                            n.lastOffRouteAt = now
                            n.onOffRoute?.let { cb ->
                                try { cb.invoke(lat, lng) } catch (e: Throwable) { Log.e("Navigator", "onOffRoute callback failed", e) }
                            }
                        }
                    }
                }

                // Posodobi forward-only razdaljo z max (ne nazaj)
                n.traveledDistance = max(n.traveledDistance, snapped).coerceIn(0.0, n.routeLength)

                // Posodobi smoothing in geometrijo
                if (spd != null) n.speedKph = spd
                n.currentLat = lat; n.currentLng = lng
                n.lastUpdateAt = now
                // On the first fix the progress and all three bearings start from the route, and
                // the frame loop starts. Any earlier frame task is removed before posting, so only
                // one loop runs.
                if (!n.isRunning) {
                    // Prva posodobitev
                    n.isRunning = true
                    n.progress = snapped.coerceIn(0.0, n.routeLength)
                    n.cameraBearing = n.bearingAtDistance(n.progress)
                    n.displayedBearing = n.cameraBearing
                    n.bearing = n.cameraBearing
                    // Zabeleži osi referenco za bočno razdaljo
                    n.anchorLat = lat; n.anchorLng = lng
                    n.lastUpdateTime = now
                    // Ponovno poženi render-tick loop
                    n.pendingRouteTask?.let { n.handler.removeCallbacks(it) }
                    n.pendingRouteTask = NavigatorFrameTask(n, 1)
                    n.handler.post(n.pendingRouteTask!!)
                }
            } else {
                // Brez aktivne poti: uporabi GPS bearing za zasuk (da marker sledi smeri)
                val current = brg?.let { ((it + 360.0) % 360.0) } ?: n.bearing
                // A missing speed counts as 0, so the step time falls back to distance / 10 below.
                val spdUse = spd ?: 0.0

                // With a route, prefer the bearing of the nearest route point or segment
                val finalAngle = if (n.isTracking && n.routePoints.isNotEmpty()) {
                    // A negative index yields no route angle, and the normalized GPS bearing is
                    // used (e.g. -30 becomes 330).
                    val idx = n.nearestRoutePointIndex(lat, lng)
                    if (idx >= 0) {
                        val seg = n.routePoints[idx]
                        val segBrg = seg.bearing
                        // A stored bearing wins; otherwise the segment toward the next point is
                        // used, or at the last point the bearing from the previous point to it.
                        if (segBrg != null) {
                            ((segBrg + 360.0) % 360.0)
                        } else {
                            // Compute segment bearing
                            if (n.routePoints.size < 2) null else {
                                when {
                                    idx < n.routePoints.size - 1 -> {
                                        val a = Point(seg.lat, seg.lng)
                                        val b = Point(n.routePoints[idx + 1].lat, n.routePoints[idx + 1].lng)
                                        n.bearingBetween(a, b)
                                    }
                                    idx > 0 -> {
                                        val a = Point(seg.lat, seg.lng)
                                        val b = Point(n.routePoints[idx - 1].lat, n.routePoints[idx - 1].lng)
                                        n.bearingBetween(b, a)
                                    }
                                    else -> null
                                }
                            }
                        }
                    } else null
                } else null

                // Without a route angle, the GPS bearing is used, or the navigator's current
                // bearing when GPS gives none.
                val ang = finalAngle ?: current
                val cur = pl.geometry
                val target = Point(lat, lng)
                // Exact equality. An unchanged position only updates rotation.
                val samePosition = (cur.latitude == lat && cur.longitude == lng)
                // When the position is unchanged, only the rotation is applied and any pending
                // refresh is dropped.
                if (samePosition) {
                    // Še vedno posodobi zasuk
                    n.bearing = ang
                    n.speedKph = spdUse
                    n.pendingRefresh?.let { n.handler.removeCallbacks(it) }
                    n.pendingRefresh = null
                    n.updateMarkerDirection(n.bearing)
                    n.displayedBearing = n.bearing
                } else {
                    n.currentLat = lat
                    n.currentLng = lng
                    n.bearing = ang
                    n.speedKph = spdUse
                    // Step duration from the time since the last update, or from distance and speed
                    val distMoved = n.computeDistance(cur, target)
                    val dt = (System.currentTimeMillis() - n.lastUpdateAt) / 1000.0
                    // Example: 1.0 s since the last fix gives a 1.2 s step. After 20 s at 36 km/h
                    // (10 m/s) over 50 m, the step is 5 s. Every step is at least 0.3 s.
                    val dynamicStep = if (dt in 0.5..10.0) {
                        maxOf(0.3, dt + 0.2)
                    } else {
                        if (spdUse > 0) {
                            val speedMs = spdUse * 1000.0 / 3600.0
                            maxOf(0.3, distMoved / speedMs)
                        } else {
                            maxOf(0.3, distMoved / 10.0)
                        }
                    }
                    val startBrg = n.bearingBetween(cur, target)
                    val startAng = n.displayedBearing
                    // lastUpdateAt is set after dt is read, so the next fix measures its interval
                    // from this one.
                    n.lastUpdateAt = System.currentTimeMillis()
                    if (distMoved < 10.0) {
                        // Short move: step the marker in 30 frames, at least 16 ms apart
                        val duration = (1000 * dynamicStep / 30).toLong().coerceAtLeast(16L)
                        // Any pending step runnable is removed, so only one marker movement is
                        // posted at a time.
                        n.pendingMove?.let { n.handler.removeCallbacks(it) }
                        n.pendingMove = null
                        n.pendingMove = MarkerStepRunnable(n,pl,Ref.IntRef(),target,cur,duration)
                        n.handler.post(n.pendingMove!!)
                    } else {
                        // Longer moves use animatePlacemark, starting from the displayed angle and
                        // heading for the new angle over the same step time.
                        n.animatePlacemark(pl, target, dynamicStep, startAng, startBrg, ang)
                    }
                    // Nova simulacija med updateji
                    n.moveCamera(target, ang, dynamicStep)
                    // The camera move and the refresh use the same step time as the marker.
                    n.scheduleRefresh(dynamicStep)
                }
        }
    }
}
