/*
 * Dispatches one Flutter method call to one of three native handlers, picked by kind: offline map
 * cache management, navigation on a map view, or route overlays drawn on a map view. Each instance
 * holds one call and its reply channel. invoke reads the method name and arguments, checks them,
 * and replies on result with success, a BAD_ARGS, UNAVAILABLE or NATIVE_ERROR error, or
 * notImplemented. Navigator and overlay calls first turn a numeric viewId into a map controller,
 * then hand the work to task objects run through runOnMainThread. Most cache calls reply at once,
 * but the size and clear calls leave the reply to a listener.
 */
package app.bridge

import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.map.RouteProgressListener
import app.nav.FocusOnPointAction
import app.nav.NavigatorBridge
import app.nav.NavigatorTask
import app.nav.ResumeFollow
import app.nav.RouteLoader
import app.nav.RouteUpdateAction
import app.nav.StartNavigationAction
import app.nav.ZoomUpdate
import app.route.CameraFitTask
import app.route.ClearOverlayTask
import app.route.MapOverlayTask
import app.route.PolylineDrawTask
import app.route.PreviewPolylineTask
import app.route.StartEndBadgesTask
import app.style.RouteStyle
import app.voice.VoiceGuide
import kotlin.jvm.internal.Ref

/**
 * Holds one incoming call with its reply channel and kind code, so the whole dispatch can run
 * later as a plain function. target must be the type that kind expects: OfflineCachePlugin for 0,
 * NavigatorBridge for 1 and RouteOverlayBridge for any other value, because invoke casts it
 * without checking.
 */
class ChannelHandler(
    val target: MethodChannel.MethodCallHandler,
    val call: MethodCall,
    val result: MethodChannel.Result,
    val kind: Int,
) : () -> Unit {
    // kind selects the bridge: 0 offline cache, 1 navigator, otherwise route overlay
    override fun invoke() {
        when (kind) {
            0 -> {
                // The cast sits before the try, so a target of another type throws
                // ClassCastException out of invoke, and no reply is ever sent on result.
                val plugin = target as OfflineCachePlugin
                try {
                    when (call.method) {
                        "listRegions" -> {
                            // With no manager, listing returns an empty list instead of an error,
                            // and getTotalSize below returns 0L. Only these two cache methods
                            // treat a missing manager as an empty cache; every other cache method
                            // answers UNAVAILABLE.
                            val manager = OfflineCachePlugin.getManager()
                            if (manager == null) {
                                result.success(emptyList<Any>())
                            } else {
                                result.success(OfflineCachePlugin.collectRegions(manager))
                            }
                        }
                        "getTotalSize" -> {
                            val manager = OfflineCachePlugin.getManager()
                            if (manager == null) {
                                result.success(0L)
                            } else {
                                // A new flag is made for each request, starting false, and is
                                // shared with the listener along with result. Nothing in this
                                // branch replies, so the reply comes only from OfflineSizeListener
                                // once computeCacheSize calls it back.
                                val replied = Ref.BooleanRef()
                                manager.computeCacheSize(OfflineSizeListener(replied, plugin, result))
                            }
                        }
                        "startDownload" -> {
                            // The regionId is checked before the manager is fetched, so a call
                            // with no id gets BAD_ARGS even when the manager is unavailable. The
                            // same id-then-manager order repeats in the other four per-region
                            // methods.
                            val regionId = OfflineCachePlugin.parseRegionId(call)
                            if (regionId == null) {
                                result.error("BAD_ARGS", "regionId required", null)
                            } else {
                                val manager = OfflineCachePlugin.getManager()
                                if (manager == null) {
                                    // getManager is queried again on every call, so UNAVAILABLE
                                    // reflects only the moment of this request; a manager that
                                    // becomes available later is used by the next call.
                                    result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                                } else {
                                    manager.startDownload(regionId)
                                    result.success(null)
                                }
                            }
                        }
                        "pauseDownload" -> {
                            val regionId = OfflineCachePlugin.parseRegionId(call)
                            if (regionId == null) {
                                result.error("BAD_ARGS", "regionId required", null)
                            } else {
                                val manager = OfflineCachePlugin.getManager()
                                if (manager == null) {
                                    result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                                } else {
                                    manager.pauseDownload(regionId)
                                    result.success(null)
                                }
                            }
                        }
                        "resumeDownload" -> {
                            val regionId = OfflineCachePlugin.parseRegionId(call)
                            if (regionId == null) {
                                result.error("BAD_ARGS", "regionId required", null)
                            } else {
                                val manager = OfflineCachePlugin.getManager()
                                if (manager == null) {
                                    result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                                } else {
                                    // Resume has no manager method of its own. It calls
                                    // startDownload with the same id, so resuming a region does
                                    // exactly what starting it does.
                                    manager.startDownload(regionId)
                                    result.success(null)
                                }
                            }
                        }
                        "stopDownload" -> {
                            val regionId = OfflineCachePlugin.parseRegionId(call)
                            if (regionId == null) {
                                result.error("BAD_ARGS", "regionId required", null)
                            } else {
                                val manager = OfflineCachePlugin.getManager()
                                if (manager == null) {
                                    result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                                } else {
                                    manager.stopDownload(regionId)
                                    result.success(null)
                                }
                            }
                        }
                        "dropRegion" -> {
                            val regionId = OfflineCachePlugin.parseRegionId(call)
                            if (regionId == null) {
                                result.error("BAD_ARGS", "regionId required", null)
                            } else {
                                val manager = OfflineCachePlugin.getManager()
                                if (manager == null) {
                                    result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                                } else {
                                    // After the drop, the plugin emits a state change for this one
                                    // region, then a full regions update, and only then replies
                                    // success. If either emit throws, the catch returns
                                    // NATIVE_ERROR even though the drop has already run.
                                    manager.drop(regionId)
                                    plugin.emitRegionEvent(regionId, "region_state_changed")
                                    plugin.emitRegionsUpdate()
                                    result.success(null)
                                }
                            }
                        }
                        "clearAll" -> {
                            val manager = OfflineCachePlugin.getManager()
                            if (manager == null) {
                                result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                            } else {
                                // As with getTotalSize, the reply is left to OfflineClearListener,
                                // which gets its own fresh flag and this result.
                                val replied = Ref.BooleanRef()
                                manager.clear(OfflineClearListener(replied, plugin, result))
                            }
                        }
                        "enableAutoUpdate" -> {
                            // A missing enable argument counts as true, so a call with no
                            // arguments turns auto update on.
                            val enable = call.argument<Boolean>("enable") ?: true
                            val manager = OfflineCachePlugin.getManager()
                            if (manager == null) {
                                result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                            } else {
                                manager.enableAutoUpdate(enable)
                                result.success(null)
                            }
                        }
                        "allowUseCellularNetwork" -> {
                            // A missing allow argument counts as true, so a call with no arguments
                            // permits cellular downloads.
                            val allow = call.argument<Boolean>("allow") ?: true
                            val manager = OfflineCachePlugin.getManager()
                            if (manager == null) {
                                result.error("UNAVAILABLE", "OfflineCacheManager not available", null)
                            } else {
                                manager.allowUseCellularNetwork(allow)
                                result.success(null)
                            }
                        }
                        else -> result.notImplemented()
                    }
                } catch (t: Throwable) {
                    // Any exception or error thrown while dispatching, including one from the
                    // manager, is logged with the method name. It is returned as NATIVE_ERROR with
                    // the exception message, or "unknown error" when that message is null.
                    Log.e("OfflineCache", "method '${call.method}' failed", t)
                    result.error("NATIVE_ERROR", t.message ?: "unknown error", null)
                }
            }
            // kind 1 is the only value routed to the navigator handler.
            1 -> handleNavigatorCall()
            else -> {
                // As in the cache branch, this cast happens before the try, so a wrong target type
                // escapes invoke without a reply.
                val overlayBridge = target as RouteOverlayBridge
                try {
                    // Accept any numeric viewId
                    val rawViewId = call.argument<Any>("viewId")
                    // Flutter's standard codec sends whole numbers that fit 32 bits as Int and
                    // larger ones as Long, and a double also matches the Number branch. toInt
                    // truncates, so 7 stays 7 and 7.9 becomes 7. A Long outside the Int range
                    // wraps. A string "7" or a missing key gives null, which is answered with
                    // BAD_ARGS.
                    val viewId = when (rawViewId) {
                        is Int -> rawViewId
                        is Long -> rawViewId.toInt()
                        is Number -> rawViewId.toInt()
                        else -> null
                    }
                    if (viewId == null) {
                        result.error("BAD_ARGS", "viewId required", null)
                    } else {
                        // The controller is looked up in the view factory. A viewId with no
                        // registered view gets UNAVAILABLE, and nothing is scheduled.
                        val bridge = overlayBridge.viewFactory.getController(viewId)
                        if (bridge == null) {
                            result.error("UNAVAILABLE", "PlatformMaps for viewId=$viewId not found", null)
                        } else {
                            // Every overlay method below acts on this one routeOverlay and passes
                            // its work to runOnMainThread, then replies success straight after.
                            // The reply carries nothing back from the task itself.
                            val routeOverlay = bridge.yandexMapView.routeOverlay
                            when (call.method) {
                                "drawRoutePolyline" -> {
                                    // A generic argument type like this only checks the outer
                                    // value, not the element types inside it. That is why
                                    // parseCoords can still reject geometry that got past the null
                                    // check.
                                    val raw = call.argument<List<List<Double>>>("geometry")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "geometry required (List<List<Double>>)", null)
                                    } else {
                                        // parseCoords returns null when the nested lists cannot be
                                        // read as coordinates. That case is reported as malformed
                                        // geometry, not as a missing argument.
                                        val coords = RouteOverlayBridge.parseCoords(raw)
                                        if (coords == null) {
                                            result.error("BAD_ARGS", "geometry malformed", null)
                                        } else {
                                            // Colour defaults to "#2563EB" here; the deviation
                                            // preview below defaults to "#FF8A00".
                                            val color = call.argument<String>("color") ?: "#2563EB"
                                            // Coords come before routeOverlay in this constructor
                                            // call, while drawDeviationPreview passes routeOverlay
                                            // first. The argument order selects a different
                                            // PolylineDrawTask constructor, so the two calls are
                                            // not interchangeable.
                                            routeOverlay.runOnMainThread(PolylineDrawTask(coords, routeOverlay, color))
                                            result.success(null)
                                        }
                                    }
                                }
                                "clearPreview" -> {
                                    // Both clear methods use ClearOverlayTask. The integer, 0 here
                                    // and 1 for clearAll, is the only thing that tells them apart.
                                    routeOverlay.runOnMainThread(ClearOverlayTask(routeOverlay, 0))
                                    result.success(null)
                                }
                                "clearAll" -> {
                                    routeOverlay.runOnMainThread(ClearOverlayTask(routeOverlay, 1))
                                    result.success(null)
                                }
                                "moveCameraToFit" -> {
                                    // Padding falls back to 80 and the bottom fraction to 0.0 when
                                    // absent, so a call with no arguments still schedules a camera
                                    // fit.
                                    val padding = RouteOverlayBridge.getArgumentInt(call, "padding") ?: 80
                                    val fraction = RouteOverlayBridge.parseBottomFraction(call) ?: 0.0
                                    routeOverlay.runOnMainThread(CameraFitTask(routeOverlay, padding, fraction))
                                    result.success(null)
                                }
                                "drawPreviewPolyline" -> {
                                    // The four endpoints are checked in the order fromLat,
                                    // fromLng, toLat, toLng. Only the first missing one is
                                    // reported through reportMissingArgument, and nothing is
                                    // scheduled unless all four are present.
                                    val fromLat = RouteOverlayBridge.getArgumentDouble(call, "fromLat")
                                    if (fromLat == null) {
                                        RouteOverlayBridge.reportMissingArgument("fromLat", result)
                                    } else {
                                        val fromLng = RouteOverlayBridge.getArgumentDouble(call, "fromLng")
                                        if (fromLng == null) {
                                            RouteOverlayBridge.reportMissingArgument("fromLng", result)
                                        } else {
                                            val toLat = RouteOverlayBridge.getArgumentDouble(call, "toLat")
                                            if (toLat == null) {
                                                RouteOverlayBridge.reportMissingArgument("toLat", result)
                                            } else {
                                                val toLng = RouteOverlayBridge.getArgumentDouble(call, "toLng")
                                                if (toLng == null) {
                                                    RouteOverlayBridge.reportMissingArgument("toLng", result)
                                                } else {
                                                    routeOverlay.runOnMainThread(PreviewPolylineTask(routeOverlay, fromLat, fromLng, toLat, toLng))
                                                    result.success(null)
                                                }
                                            }
                                        }
                                    }
                                }
                                "drawDeviationPreview" -> {
                                    val raw = call.argument<List<List<Double>>>("geometry")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "geometry required (List<List<Double>>)", null)
                                    } else {
                                        val coords = RouteOverlayBridge.parseCoords(raw)
                                        if (coords == null) {
                                            result.error("BAD_ARGS", "geometry malformed", null)
                                        } else {
                                            val color = call.argument<String>("color") ?: "#FF8A00"
                                            routeOverlay.runOnMainThread(PolylineDrawTask(routeOverlay, coords, color))
                                            result.success(null)
                                        }
                                    }
                                }
                                "addStopBadges" -> {
                                    // The result of parseBadges is not null-checked and is passed
                                    // on as is. Badges, numbered points, segments, stop icons and
                                    // route variants all go through MapOverlayTask, told apart
                                    // only by the last argument: 2, 3, 0, 1 and 4.
                                    val raw = call.argument<List<Map<String, Any>>>("badges")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "badges required (List<Map>)", null)
                                    } else {
                                        val parsed = RouteOverlayBridge.parseBadges(raw)
                                        routeOverlay.runOnMainThread(MapOverlayTask(routeOverlay, parsed, 2))
                                        result.success(null)
                                    }
                                }
                                "setNumberedPoints" -> {
                                    val raw = call.argument<List<Map<String, Any>>>("points")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "points required (List<Map>)", null)
                                    } else {
                                        val parsed = RouteOverlayBridge.parseNumberedPoints(raw)
                                        routeOverlay.runOnMainThread(MapOverlayTask(routeOverlay, parsed, 3))
                                        result.success(null)
                                    }
                                }
                                "setSegmentBadges" -> {
                                    val raw = call.argument<List<Map<String, Any>>>("segments")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "segments required (List<Map>)", null)
                                    } else {
                                        val parsed = RouteOverlayBridge.parseSegments(raw)
                                        routeOverlay.runOnMainThread(MapOverlayTask(routeOverlay, parsed, 0))
                                        result.success(null)
                                    }
                                }
                                "setStartEndBadges" -> {
                                    // The start and end values reuse the fromLat, fromLng, toLat
                                    // and toLng names. Required fields are checked in the order
                                    // startLat, startLng, startLabel, endLat, endLng, endLabel.
                                    // The two battery values are optional and are passed on as
                                    // null when getArgumentInt gives null.
                                    val fromLat = RouteOverlayBridge.getArgumentDouble(call, "startLat")
                                    if (fromLat == null) {
                                        RouteOverlayBridge.reportMissingArgument("startLat", result)
                                    } else {
                                        val fromLng = RouteOverlayBridge.getArgumentDouble(call, "startLng")
                                        if (fromLng == null) {
                                            RouteOverlayBridge.reportMissingArgument("startLng", result)
                                        } else {
                                            val startLabel = call.argument<String>("startLabel")
                                            if (startLabel == null) {
                                                RouteOverlayBridge.reportMissingArgument("startLabel", result)
                                            } else {
                                                val startBattery = RouteOverlayBridge.getArgumentInt(call, "startBattery")
                                                val toLat = RouteOverlayBridge.getArgumentDouble(call, "endLat")
                                                if (toLat == null) {
                                                    RouteOverlayBridge.reportMissingArgument("endLat", result)
                                                } else {
                                                    val toLng = RouteOverlayBridge.getArgumentDouble(call, "endLng")
                                                    if (toLng == null) {
                                                        RouteOverlayBridge.reportMissingArgument("endLng", result)
                                                    } else {
                                                        val endLabel = call.argument<String>("endLabel")
                                                        if (endLabel == null) {
                                                            RouteOverlayBridge.reportMissingArgument("endLabel", result)
                                                        } else {
                                                            val endBattery = RouteOverlayBridge.getArgumentInt(call, "endBattery")
                                                            routeOverlay.runOnMainThread(StartEndBadgesTask(routeOverlay, fromLat, fromLng, startLabel, startBattery, toLat, toLng, endLabel, endBattery))
                                                            result.success(null)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                "setStopIcons" -> {
                                    // Stop icons are read from the key coords as a flat list of
                                    // coordinate pairs and checked by the same parseCoords used
                                    // for polylines.
                                    val raw = call.argument<List<List<Double>>>("coords")
                                    if (raw == null) {
                                        result.error("BAD_ARGS", "coords required (List<List<Double>>)", null)
                                    } else {
                                        val parsed = RouteOverlayBridge.parseCoords(raw)
                                        if (parsed == null) {
                                            result.error("BAD_ARGS", "coords malformed", null)
                                        } else {
                                            routeOverlay.runOnMainThread(MapOverlayTask(routeOverlay, parsed, 1))
                                            result.success(null)
                                        }
                                    }
                                }
                                "setRouteVariants" -> {
                                    // Unlike the other list methods, a missing variants argument
                                    // is not an error. It becomes an empty list, and that empty
                                    // list is still handed to the task.
                                    val raw = call.argument<List<Map<String, Any>>>("variants") ?: emptyList()
                                    val parsed = ArrayList<Pair<List<Pair<Double, Double>>, Boolean>>()
                                    // Bad entries are skipped without failing the call: an item
                                    // that is not a map, has no geometry list, or whose geometry
                                    // parseCoords rejects is dropped, and a missing selected flag
                                    // becomes false. For example, [{geometry: [[55.75, 37.61],
                                    // [55.76, 37.62]], selected: true}, {selected: true}] gives
                                    // one pair, the two-point line marked selected, provided
                                    // parseCoords accepts those points.
                                    for (item in raw as List<*>) {
                                        val varItem = item as? Map<String, Any> ?: continue
                                        val coords = varItem["geometry"] as? List<List<Double>> ?: continue
                                        val parsedCoords = RouteOverlayBridge.parseCoords(coords) ?: continue
                                        val selected = varItem["selected"] as? Boolean
                                        parsed.add(Pair(parsedCoords, selected ?: false))
                                    }
                                    routeOverlay.runOnMainThread(MapOverlayTask(routeOverlay, parsed, 4))
                                    result.success(null)
                                }
                                else -> result.notImplemented()
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // Failures are handled as in the cache branch, but logged under the overlay
                    // tag.
                    Log.e("RouteOverlayBridge", "method '${call.method}' failed", t)
                    result.error("NATIVE_ERROR", t.message ?: "unknown error", null)
                }
            }
        }
    }

    /**
     * Handles kind 1. It resolves the map view the same way the overlay branch does, attaches the
     * navigator callbacks when they are absent, then maps each method to a navigator action passed
     * to runOnMainThread.
     */
    private fun handleNavigatorCall() {
        // This cast also sits outside the try, so a target that is not a NavigatorBridge throws
        // out of invoke with no reply.
        val navigator = target as NavigatorBridge
        try {
            // Accept any numeric viewId
            val rawViewId = call.argument<Any>("viewId")
            val viewId = when (rawViewId) {
                is Int -> rawViewId
                is Long -> rawViewId.toInt()
                is Number -> rawViewId.toInt()
                else -> null
            }
            if (viewId == null) {
                result.error("BAD_ARGS", "viewId required", null)
            } else {
                val bridge = navigator.viewFactory.getController(viewId)
                if (bridge == null) {
                    result.error("UNAVAILABLE", "PlatformMaps for viewId=$viewId not found", null)
                } else {
                    val routeNavigator = bridge.yandexMapView.routeNavigator
                    // These three helpers are attached once per view, on the first navigator
                    // call of any method. This includes unknown methods and calls that later fail
                    // argument checks. Later calls keep the existing instances.
                    if (routeNavigator.onOffRoute == null) {
                        // Each field is tested on its own, so if one of them is null on a later
                        // call, only that one is created again.
                        routeNavigator.onOffRoute = VoiceGuide(2, navigator)
                    }
                    if (routeNavigator.progressListener == null) {
                        routeNavigator.progressListener = RouteProgressListener(navigator, 1)
                    }
                    if (routeNavigator.cameraCallback == null) {
                        routeNavigator.cameraCallback = RouteStyle(3, navigator)
                    }
                    when (call.method) {
                        "start" -> {
                            // lat and lng are required. course and speed default to 0.0 and the
                            // camera mode to "follow3D" when absent.
                            val lat = NavigatorBridge.getArgumentDouble(call, "lat")
                            if (lat == null) {
                                result.error("BAD_ARGS", "lat required", null)
                            } else {
                                val lng = NavigatorBridge.getArgumentDouble(call, "lng")
                                if (lng == null) {
                                    result.error("BAD_ARGS", "lng required", null)
                                } else {
                                    val course = NavigatorBridge.getArgumentDouble(call, "course") ?: 0.0
                                    val speed = NavigatorBridge.getArgumentDouble(call, "speed") ?: 0.0
                                    val cameraMode = call.argument<String>("cameraMode") ?: "follow3D"
                                    routeNavigator.runOnMainThread(StartNavigationAction(routeNavigator, cameraMode, lat, lng, course, speed))
                                    // The user location marker is hidden by a direct call, not
                                    // through runOnMainThread. The stop method below sets it back
                                    // to visible.
                                    NavigatorBridge.setUserLocationVisible(bridge, false)
                                    result.success(null)
                                }
                            }
                        }
                        "updatePosition" -> {
                            val lat = NavigatorBridge.getArgumentDouble(call, "lat")
                            if (lat == null) {
                                result.error("BAD_ARGS", "lat required", null)
                            } else {
                                val lng = NavigatorBridge.getArgumentDouble(call, "lng")
                                if (lng == null) {
                                    result.error("BAD_ARGS", "lng required", null)
                                } else {
                                    // Unlike start, course and speed are read with
                                    // getOptionalDouble and passed on without the 0.0 fallback
                                    // that start applies.
                                    val course = NavigatorBridge.getOptionalDouble(call, "course")
                                    val speed = NavigatorBridge.getOptionalDouble(call, "speed")
                                    routeNavigator.runOnMainThread(RouteUpdateAction(routeNavigator, lat, lng, course, speed))
                                    result.success(null)
                                }
                            }
                        }
                        "stop" -> {
                            // NavigatorTask serves stop, showRouteOverview and clearRoute, chosen
                            // by the codes 2, 1 and 0. Only stop also restores the user location
                            // marker.
                            routeNavigator.runOnMainThread(NavigatorTask(routeNavigator, 2))
                            NavigatorBridge.setUserLocationVisible(bridge, true)
                            result.success(null)
                        }
                        "showRouteOverview" -> {
                            routeNavigator.runOnMainThread(NavigatorTask(routeNavigator, 1))
                            result.success(null)
                        }
                        "clearRoute" -> {
                            routeNavigator.runOnMainThread(NavigatorTask(routeNavigator, 0))
                            result.success(null)
                        }
                        "setRoute" -> {
                            // Only geometry is required; stops default to an empty list and
                            // isReroute to false. Both lists are parsed by navigator here, before
                            // the RouteLoader is scheduled, so an exception while parsing comes
                            // back as NATIVE_ERROR.
                            val points = call.argument<List<Map<String, Any>>>("geometry")
                            if (points == null) {
                                result.error("BAD_ARGS", "geometry required (List<Map>)", null)
                            } else {
                                val legs = call.argument<List<Map<String, Any>>>("stops") ?: emptyList()
                                val geometry = navigator.parseRoutePoints(points)
                                val steps = navigator.parseRouteStops(legs)
                                val isReroute = call.argument<Boolean>("isReroute") ?: false
                                routeNavigator.runOnMainThread(RouteLoader(routeNavigator, geometry, steps, isReroute))
                                result.success(null)
                            }
                        }
                        "setCameraMode" -> {
                            // The mode string is passed on without any check of its value; only a
                            // missing mode is rejected.
                            val mode = call.argument<String>("mode")
                            if (mode == null) {
                                result.error("BAD_ARGS", "mode required", null)
                            } else {
                                routeNavigator.runOnMainThread(MainThreadTask(3, routeNavigator, mode))
                                result.success(null)
                            }
                        }
                        "setBottomInsetPct" -> {
                            // A missing pct is treated as 0.0, not as an error.
                            val pct = NavigatorBridge.getArgumentDouble(call, "pct") ?: 0.0
                            routeNavigator.runOnMainThread(ZoomUpdate(routeNavigator, pct))
                            result.success(null)
                        }
                        "setFollowPaused" -> {
                            // A missing paused flag means false, so a call with no arguments
                            // passes paused as false to ResumeFollow.
                            val paused = call.argument<Boolean>("paused") ?: false
                            routeNavigator.runOnMainThread(ResumeFollow(routeNavigator, paused))
                            result.success(null)
                        }
                        "focusOnPoint" -> {
                            // Both coordinates are required, and lat is checked first, so a call
                            // missing both reports only lat.
                            val lat = NavigatorBridge.getArgumentDouble(call, "lat")
                            if (lat == null) {
                                result.error("BAD_ARGS", "lat required", null)
                            } else {
                                val lng = NavigatorBridge.getArgumentDouble(call, "lng")
                                if (lng == null) {
                                    result.error("BAD_ARGS", "lng required", null)
                                } else {
                                    routeNavigator.runOnMainThread(FocusOnPointAction(routeNavigator, lat, lng))
                                    result.success(null)
                                }
                            }
                        }
                        else -> result.notImplemented()
                    }
                }
            }
        } catch (t: Throwable) {
            // Failures are logged under the NavigatorBridge tag and answered with NATIVE_ERROR, as
            // in the other two branches.
            Log.e("NavigatorBridge", "method '${call.method}' failed", t)
            result.error("NATIVE_ERROR", t.message ?: "unknown error", null)
        }
    }
}
