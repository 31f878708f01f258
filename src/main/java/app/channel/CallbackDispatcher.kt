/*
 * Adapts one object to many listener and callback interfaces: the constructor's `kind` picks a
 * branch inside the methods that serve several uses, and `payload` is cast to whatever type that
 * method or branch expects, so a `kind`/`payload` pair that does not match throws
 * `ClassCastException` on first use. Most of the code sits in `onMethodCall`, which routes Flutter
 * map calls by name to the map controller registered under the call's `viewId` and replies `true`
 * in most branches even when no controller is found. `d` sends a gzip-compressed JSON POST and
 * turns connection, encoding and HTTP outcomes into an `I.I_2` result. The other methods mostly
 * unpack a task, reply or message and forward it to the payload.
 */
package app.channel

import H0.W_2
import K0.J_2
import T1.E_2
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import args.ClearRoutesArgs
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.flutter.pigeon.Pigeon
import io.appmetrica.analytics.impl.I5_2
import io.appmetrica.analytics.impl.c2_2
import io.appmetrica.analytics.impl.u2_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import app.bridge.MapViewRefreshTask
import app.bridge.GeoPoint
import app.bridge.YandexMapView
import app.bridge.YandexMapBridge
import app.bridge.FlutterMapPlugin
import app.bridge.createRoutePolyline
import app.charging.MapOptionsParser
import app.charging.HotelParser
import app.charging.LayerParser
import app.charging.StationJsonParser
import app.charging.restoreZIndices
import app.charging.resumeMap
import app.charging.detach
import app.charging.RouteParser
import app.charging.ServiceParser
import app.charging.ChargerFilter
import app.charging.SuggestionParser
import app.map.model.NavigationPreviewOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONObject
import app.map3.PostInvalidateTask
import app.map3.MapRefreshTask
import overlay.PromoCarsRunnable
import preview.PreviewRunnable
import to.chargers.MainActivity
import z4.Y_2

/**
 * One callback object for many listener interfaces; [kind] selects the behaviour
 * and [payload] is the object the callback works on.
 */
class CallbackDispatcher(
    val kind: Int,
    val payload: Any,
) :
    L0.w_2,
    q4.c_2<Any?>,
    OnSuccessListener<Any?>,
    OnFailureListener,
    W5.c_2<Any?>,
    L.a_2,
    q4.a_2<Any?, Any?>,
    MethodChannel.MethodCallHandler,
    h1.n_2,
    W5.b_2<Any?>,
    ActivationBarrierCallback,
    FunctionWithThrowable<Any?, Any?>,
    j6.c_2,
    m1.h_2 {
    /**
     * Kind 0 forwards to `m1.b_2.f` and every other kind, not only one particular value, forwards
     * to `m1.b_2.g`; both receive the same time, data and the `c` field of the payload cast to
     * `E_2`.
     */
    override fun b(
        timeUs: Long,
        data: K0.u_2,
    ) {
        when (kind) {
            0 -> {
                m1.b_2.f(
                    timeUs,
                    data,
                    (payload as E_2).c,
                )
            }

            else -> {
                m1.b_2.g(
                    timeUs,
                    data,
                    (payload as E_2).c
                )
            }
        }
    }

    /**
     * Adds one `h1.h_2` per index from 0 until `group.a`, pairing index `i2` with
     * `formatSupport[i2]`, so `formatSupport` needs at least `group.a` entries or the loop throws
     * `ArrayIndexOutOfBoundsException`; with `group.a` of 0 the builder is finished with nothing
     * added.
     */
    override fun c(rendererIndex: Int, group: W_2, formatSupport: IntArray): Y_2<h1.h_2> {
        val builder = z4.G_2.l<h1.h_2>()
        for (i2 in 0 until group.a) {
            builder.b(
                h1.h_2(
                    rendererIndex, group, i2,
                    payload as h1.k_2,
                    formatSupport[i2]
                )
            )
        }
        return builder.f()
    }

    /**
     * Multiplies before dividing so sub-second precision survives, then hands the value to `J_2.k`
     * with 0 and `j - 1` as the other arguments; for example `timeUs` 2,500,000 with `e` 44,100
     * gives 2,500,000 × 44,100 / 1,000,000 = 110,250.
     */
    override fun e(timeUs: Long): Long {
        val metadata = payload as m1.t_2
        return J_2.k(
            timeUs * metadata.e / 1000000L,
            0L,
            metadata.j - 1L
        )
    }

    /**
     * A null reply or a reply whose JSON lacks a boolean "handled" leaves `handled` false, so the
     * payload is still told `false` rather than never hearing back; a non-null reply that is not a
     * `JSONObject` throws `ClassCastException`, which this catch does not cover.
     */
    override fun f(o: Any?) {
        var handled = false
        if (o != null) {
            try {
                handled = (o as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e(
                    "KeyEventChannel",
                    "Unable to unpack JSON message: $e"
                )
            }
        }
        ((payload as C.y_2).b as C0.h_2).g(handled)
    }


    /**
     * Forwards the payload, cast to `c2_2`, and the argument, cast to `UsageStatsManager`, to
     * `u2_2.c` and returns its result unchanged.
     */
    override fun applyUnchecked(t: Any?): Any? {
        return u2_2.c(
            payload as c2_2,
            t as UsageStatsManager
        )
    }

    /**
     * Invokes the payload as a function and casts its result to `D4.b_2`; a result of another type
     * throws here.
     */
    override fun apply(t: Any): D4.b_2 {
        return (payload as E5.g_2)
            .invoke(t) as D4.b_2
    }

    /**
     * Chooses the reaction by `kind`; kinds 11, 12 and 13 act without looking at whether the task
     * succeeded, while 2, 15 and the default branch inspect `task.g()` first.
     */
    override fun onComplete(task: q4.h_2<Any?>) {
        val payload1 = payload

        when (kind) {
            2 -> {
                // Both a failed task and a successful task with a null result report the same
                // `locationServicesDisabled` error, using its `toString()` as the code and `a()`
                // as the message.
                val isSuccessful = task.g()
                payload1 as A5.f_2
                if (!isSuccessful) {
                    val locationServicesDisabled = S2.b_2.locationServicesDisabled
                    (payload1.b as V5.n_2).error(
                        locationServicesDisabled.toString(),
                        locationServicesDisabled.a(),
                        null
                    )
                } else {
                    val response = task.d() as l4.h_2?
                    if (response != null) {
                        // The reply is true if either flag is set; for example `a` false and `b`
                        // true gives `success(true)`, and a null permission state gives
                        // `success(false)`.
                        val permissionState = response.a.b
                        val granted = permissionState != null && permissionState.a
                        val grantedFineCoarse = permissionState != null && permissionState.b
                        (payload1.b as V5.n_2).success(granted || grantedFineCoarse)
                    } else {
                        val locationServicesDisabled = S2.b_2.locationServicesDisabled
                        (payload1.b as V5.n_2).error(
                            locationServicesDisabled.toString(),
                            locationServicesDisabled.a(),
                            null
                        )
                    }
                }
            }
            // Kind 11 hands the payload `Intent` to `Z4.F_2.b` whatever the task outcome.
            11 -> {
                Z4.F_2.b(payload1 as Intent)
            }
            12 -> {
                // Kind 12 calls `d(null)` on the payload's `b` field once the task completes, with
                // no result passed on.
                payload1 as Z4.H_2
                payload1.b.d(null)
            }
            13 -> {
                // Passing `false` to `cancel` stops a scheduled run that has not started but does
                // not interrupt one already running.
                payload1 as ScheduledFuture<*>
                payload1.cancel(false)
            }
            // Kind 15 calls `b()` with no argument on success and passes the task's `c()` value to
            // `a` on failure.
            15 -> {
                val isSuccessful = task.g()
                payload1 as b6.r_2
                if (isSuccessful) {
                    payload1.b()
                } else {
                    payload1.a(task.c())
                }
            }
            else -> {
                // Every kind not matched above lands here, so a new kind added without its own
                // branch is treated as a `b6.q_2` result sink.
                val isSuccessful = task.g()
                payload1 as b6.q_2
                if (isSuccessful) {
                    payload1.success(task.d())
                } else {
                    payload1.a(task.c())
                }
            }
        }
    }

    /**
     * Passes the payload to the static `I5_2.a` once the activation barrier's wait ends.
     */
    override fun onWaitFinished() {
        I5_2.a(
            payload as I5_2
        )
    }
    /**
     * Kind 5 ignores the exception and reports the fixed `errorWhileAcquiringPosition` through the
     * payload's `b` method; every other kind sends an error on the payload's `b` field with the
     * exception message, which may be null.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            5 -> {
                Log.e("Geolocator", "Error trying to get last the last known GPS location")
                (payload as R2.f_2).b(S2.b_2.errorWhileAcquiringPosition)
            }

            else -> {
                val message = e.message
                (payload as R2.f_2).b.error(
                    "GoogleApiAvailability.makeGooglePlayServicesAvailable",
                    message,
                    null
                )
            }
        }
    }

    /**
     * Kind 3 calls the tracker's `h` with its own `f` field, kind 4 passes the result on as a
     * `Location` (a null or non-`Location` result throws on the cast), and any other kind replies
     * `success(null)`.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            3 -> {
                val tracker = payload as T2.d_2
                tracker.h(
                    tracker.f
                )
            }
            4 -> {
                (payload as R2.f_2).a(
                    o as Location
                )
            }
            else -> {
                (payload as R2.f_2).b.success(null)
            }
        }
    }

    /**
     * Only "hasTelephony" gets an answer, the package manager's telephony feature flag read from
     * the `MainActivity` payload; any other method name replies `notImplemented`.
     */
    private fun handleTelephonyCall(
        call: MethodCall,
        result: MethodChannel.Result
    )
    {
        if (call.method == "hasTelephony") {
            result.success(
                (payload as MainActivity)
                    .packageManager
                    .hasSystemFeature("android.hardware.telephony")
            )
            return
        }
        result.notImplemented()
    }

    /**
     * Kind 17 serves the telephony channel; all other kinds treat the payload as the
     * `FlutterMapPlugin` and dispatch on the method name below.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            17 -> { handleTelephonyCall(call, result); return }

            else -> {
                // A call whose arguments are not a map fails this cast before any reply is sent.
                val arguments = call.arguments as Map<String, Any>
                val viewId = arguments["viewId"] as Int?
                val mapPlugin = payload as FlutterMapPlugin

                // "setCompanyIcons" is checked before the `viewId` test, so it works without a
                // view id and goes through the plugin's companion rather than a single view.
                if (call.method == "setCompanyIcons") {
                    FlutterMapPlugin.applyMapConfig(arguments)
                    result.success(true)
                    return
                }

                // Every other method needs an integer "viewId"; without one the call is answered
                // with an INVALID_VIEW_ID error and nothing else runs.
                if (viewId == null) {
                    result.error("INVALID_VIEW_ID", "ViewId is required", null)
                    return
                }

                // The lookup is repeated on each call, and where it yields null the `?.` calls
                // below are skipped while the branch still replies `success(true)`; some branches
                // read `controllers[viewId]` directly instead, with the same skip-and-succeed
                // behaviour for an unknown id.
                fun platformView(): YandexMapBridge? {
                    return mapPlugin.platformViewFactory.getController(viewId)
                }

                when (call.method) {
                    "setFoundPlace" -> {
                        // Missing "coords" passes null on to the view, but coords that are present
                        // must hold Double values; an integer latitude fails the `as?` cast and
                        // the `IllegalArgumentException` propagates out of `onMethodCall` before
                        // `success` is reached.
                        val foundPlace = (arguments["coords"] as Map<*, *>?)?.let { coords ->
                            GeoPoint(
                                coords["latitude"] as? Double
                                    ?: throw IllegalArgumentException("latitude is required"),
                                coords["longitude"] as? Double
                                    ?: throw IllegalArgumentException("longitude is required")
                            )
                        }

                        platformView()?.setFoundPlace(foundPlace)
                        result.success(true)
                    }

                    "callNavigationPreview" -> {
                        // Each "routes" entry must be a map with Double "latitude" and
                        // "longitude"; a missing "routes" key leaves `allPoints` null, which the
                        // block below turns into no preview.
                        val allPoints = (arguments["routes"] as? List<*>)?.map {
                            val coords = it as Map<*, *>
                            GeoPoint(
                                coords["latitude"] as? Double ?: throw IllegalArgumentException("latitude is required"),
                                coords["longitude"] as? Double ?: throw IllegalArgumentException("longitude is required"),
                            )
                        }
                        // Returns null as soon as any required key is missing or has another type;
                        // only "alternative_throught" is optional and falls back to an empty list.
                        // For example, "scaleHeight" sent as the integer 1 fails `as? Double`, so
                        // nothing is drawn yet the call still replies true.
                        val preview = run {
                            if (allPoints == null) return@run null
                            val through = arguments["throught"] as? List<*> ?: return@run null
                            val alternativeRoutes = arguments["alternative_throught"] as? List<*> ?: emptyList<Any?>()
                            val scaleHeight = arguments["scaleHeight"] as? Double ?: return@run null
                            val disableSizing = arguments["disable_sizing"] as? Boolean ?: return@run null
                            val locationIds = arguments["location_ids"] as? List<*> ?: return@run null
                            val nearestLocationIds = arguments["nearest_location_ids"] as? List<*> ?: return@run null

                            NavigationPreviewOptions(
                                ArrayList(allPoints),
                                locationIds,
                                nearestLocationIds,
                                through,
                                alternativeRoutes,
                                disableSizing,
                                scaleHeight
                            )
                        }

                        // Drawing needs both a registered controller and a complete preview;
                        // otherwise the branch skips straight to `success(true)`.
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        if (view != null && preview != null) {
                            val controller = view.yandexMapView
                            // The controller's route and marker lists are emptied together with
                            // every map object, so no object from an earlier route stays on the
                            // map or stays referenced by those lists.
                            controller.routePolylines.clear()
                            controller.alternativePolylines.clear()
                            controller.routeMarkers.clear()
                            controller.clearObjects()
                            controller.mapView.mapWindow.map.mapObjects.clear()

                            // Only the "throught" routes are drawn here; `createRoutePolyline`
                            // returns a pair whose parts are cast to the geometry and the map
                            // object that shows it.
                            val throughPoints = NavigationPreviewOptions.toPoints(preview.throughRoutes)
                            val polylinePair = createRoutePolyline(
                                controller,
                                ArrayList(throughPoints.map { it.toPoint() })
                            )
                            val polyline = polylinePair.first as Polyline
                            val polylineMapObject = polylinePair.second as PolylineMapObject

                            // The through-route is drawn above other objects at z-index 100, in
                            // green, 5 units wide, and recorded in `routePolylines` so later
                            // clears can find it.
                            polylineMapObject.zIndex = 100f
                            polylineMapObject.strokeColor = Color.parseColor("#00FF00")
                            polylineMapObject.strokeWidth = 5f
                            controller.routePolylines.add(polylineMapObject)

                            // The preview is stored on the hub before the runnable is posted, so
                            // it is already in place when the posted code runs.
                            controller.hub.preview = preview

                            // Posting to the main looper defers `PreviewRunnable` (selector 2)
                            // until after this handler has returned and the reply is sent.
                            Handler(Looper.getMainLooper()).post(
                                PreviewRunnable(preview, controller, polylineMapObject, polyline, 2)
                            )
                        }

                        result.success(true)
                    }

                    "setLayersVisibility" -> {
                        // A missing or non-string "mode" becomes "default".
                        val mode = (arguments["mode"] as? String) ?: "default"

                        platformView()?.setLayersVisibility(mode)
                        result.success(true)
                    }

                    "setSuggestions" -> {
                        // A non-list value yields an empty list; each element must be a map or the
                        // cast throws, and elements the parser returns null for are dropped by
                        // `mapNotNull`.
                        val rawSuggestions = arguments["suggestions"]

                        val suggestions = if (rawSuggestions is List<*>) {
                            rawSuggestions.mapNotNull { item ->
                                @Suppress("UNCHECKED_CAST")
                                val map = item as Map<String, Any>
                                SuggestionParser.parseSuggestion(map)
                            }
                        } else {
                            emptyList()
                        }

                        platformView()?.setSuggestions(suggestions)
                        result.success(true)
                    }

                    "setLayerEntities" -> {
                        // Same list handling as the suggestions branch, with `LayerParser` as the
                        // parser and the controller looked up directly.
                        val layerEntities = arguments["layerEntities"]

                        val layerEntitiesList = if (layerEntities is List<*>) {
                            layerEntities.mapNotNull { item ->
                                @Suppress("UNCHECKED_CAST")
                                val map = item as Map<String, Any>
                                LayerParser.parseLayer(map)
                            }
                        } else {
                            emptyList()
                        }

                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.setLayerEntities(layerEntitiesList)
                        result.success(true)
                    }

                    "setCircleRadius" -> {
                        // Reading "meters" as `Number` accepts both an Int and a Double from Dart,
                        // so 500 and 500.0 both become 500.0; a missing value throws on the cast.
                        val radius = (arguments["meters"] as Number).toDouble()

                        platformView()?.setCircleRadius(radius)
                        result.success(true)
                    }

                    "recalculatePreviewRoutesZoom" -> {
                        // Both values are hard casts, so a whole-number percentage sent as an Int,
                        // or a missing "hard", throws instead of replying.
                        val percentage = arguments["percentage"] as Double
                        val hard = arguments["hard"] as Boolean

                        platformView()?.recalculatePreviewRoutesZoom(percentage, hard)
                        result.success(true)
                    }

                    "updatePromoCar" -> {
                        // A missing or wrongly typed id or coordinate map skips the update
                        // silently, and the call still replies true.
                        val id = arguments["id"] as? Int
                        val coordsMap = arguments["coordinates"] as? Map<String, Any>

                        if (id != null && coordsMap != null) {
                            platformView()?.updatePromoCar(id, coordsMap)
                        }
                        result.success(true)
                    }

                    "setPremiumPins" -> {
                        // Anything other than a map under "data", including a missing key, is
                        // passed on as null.
                        platformView()?.setPremiumPins(arguments["data"] as? Map<String, Any>)
                        result.success(true)
                    }

                    "cameraToPoints" -> {
                        // The whole argument map, `viewId` included, is handed to the controller
                        // to read its own keys.
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.cameraToPoints(arguments)
                        result.success(true)
                    }

                    "redrawMarkers" -> {
                        // `forceNotify = true` is passed so the markers are redrawn for this call.
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let { YandexMapView.refreshMarkers(it.yandexMapView, forceNotify = true) }
                        result.success(true)
                    }

                    "restoreZIndex" -> {
                        // Reapplies the stored z-ordering of the view's map objects through the
                        // `restoreZIndices` extension.
                        platformView()?.let { it.yandexMapView.restoreZIndices() }
                        result.success(true)
                    }

                    "addMarkers" -> {
                        // Like "cameraToPoints", the controller reads the marker data from the
                        // full argument map.
                        platformView()?.addMarkers(arguments)
                        result.success(true)
                    }

                    "clearAllRoutes" -> {
                        // `ClearRoutesArgs` reads its options from the full argument map.
                        val clearRoutesArgs = ClearRoutesArgs(arguments)
                        platformView()?.clearAllRoutes(clearRoutesArgs)
                        result.success(true)
                    }

                    "zoomIn" -> {
                        // `true` zooms in and `false` zooms out, through the same `zoom` method.
                        platformView()?.zoom(true)
                        result.success(true)
                    }

                    "zoomOut" -> {
                        platformView()?.zoom(false)
                        result.success(true)
                    }

                    "cameraToCoordinates" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            // "coords" and a Double "zoom" are required, but they are only read
                            // when a controller exists, so an unknown view id replies true without
                            // checking them.
                            val target = (arguments["coords"] as Map<*, *>).let { coords ->
                                GeoPoint(
                                    coords["latitude"] as? Double ?: throw IllegalArgumentException("latitude is required"),
                                    coords["longitude"] as? Double ?: throw IllegalArgumentException("longitude is required")
                                )
                            }
                            val zoom = arguments["zoom"] as Double
                            it.yandexMapView.moveTo(target, zoom)
                        }
                        result.success(true)
                    }

                    "setPromoCars" -> {
                        // A missing or non-list "cars" becomes an empty list; the work is posted
                        // to the marker layer's own handler with selector 0, so it runs later on
                        // that handler's thread.
                        val cars = arguments["cars"] as? List<*> ?: emptyList<Any?>()
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            val promoCars = it.yandexMapView.markerLayer
                            promoCars.handler.post(PromoCarsRunnable(cars, promoCars, 0))
                        }
                        result.success(true)
                    }

                    "updatePromoCars" -> {
                        // Same posting path as "setPromoCars" but with selector 1 and the
                        // "updates" list.
                        val updates = arguments["updates"] as? List<*> ?: emptyList<Any?>()
                        platformView()?.let {
                            val promoCars = it.yandexMapView.markerLayer
                            promoCars.handler.post(PromoCarsRunnable(updates, promoCars, 1))
                        }
                        result.success(true)
                    }

                    "clearPromoCars" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            val promoCars = it.yandexMapView.markerLayer
                            // Clearing posts a `MapRefreshTask` with selector 0 to the marker
                            // layer's handler instead of a `PromoCarsRunnable`.
                            promoCars.handler.post(MapRefreshTask(promoCars, 0))
                        }
                        result.success(true)
                    }

                    "setUserLocationIcon" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        // Each step is a safe call, so a missing controller or a null
                        // `locationIcons` skips the update silently.
                        view?.yandexMapView?.locationIcons?.applyIcons(arguments)
                        result.success(true)
                    }

                    "cameraActions" -> {
                        // "type" must be a string; values other than STORE, CLEAR and RESTORE fall
                        // through the `when` and do nothing.
                        val type = arguments["type"] as String
                        val view = mapPlugin.platformViewFactory.controllers[viewId]

                        view?.let {
                            val controller = it.yandexMapView
                            when (type) {
                                "STORE" -> {
                                    // STORE keeps the camera's current position for a later
                                    // RESTORE, replacing any earlier one.
                                    controller.lastCameraPosition = controller.mapView.mapWindow.map.cameraPosition
                                }

                                "CLEAR" -> {
                                    controller.lastCameraPosition = null
                                }

                                "RESTORE" -> {
                                    // RESTORE copies the stored target, zoom, azimuth and tilt
                                    // into a new position, moves there with a 0.5-second smooth
                                    // animation, then drops the stored value, so a second RESTORE
                                    // does nothing until the next STORE.
                                    val c = controller.lastCameraPosition
                                    if (c != null) {
                                        val cameraPosition = CameraPosition(
                                            c.target,
                                            c.zoom,
                                            c.azimuth,
                                            c.tilt
                                        )
                                        controller.mapView.map.move(
                                            cameraPosition,
                                            Animation(Animation.Type.SMOOTH, 0.5f),
                                            null
                                        )
                                        controller.lastCameraPosition = null
                                    }
                                }
                            }
                        }
                        result.success(true)
                    }

                    "onPause" -> {
                        // Forwards the lifecycle pause to the controller, if one is registered.
                        platformView()?.onPause()
                        result.success(true)
                    }

                    "updateFilterOptions" -> {
                        // "options" must be a map; a missing value throws before the view is
                        // touched.
                        val filterOptions = MapOptionsParser.parseMapOptions(arguments["options"] as Map<String, Any>)
                        platformView()?.updateFilterOptions(filterOptions)
                        result.success(true)
                    }

                    "setHotels" -> {
                        // Same list handling as suggestions, parsed by `HotelParser`.
                        val rawHotels = arguments["hotels"]
                        val hotels = if (rawHotels is List<*>) {
                            rawHotels.mapNotNull { item ->
                                @Suppress("UNCHECKED_CAST")
                                val map = item as Map<String, Any>
                                HotelParser.parseHotel(map)
                            }
                        } else {
                            emptyList()
                        }
                        platformView()?.setHotels(hotels)
                        result.success(true)
                    }

                    "setRouteStops" -> {
                        // Non-numeric ids are dropped and decimal ones truncated, so `[3.7, "x",
                        // 5]` becomes `[3, 5]`; an empty result clears the stops by storing null
                        // instead of an empty set.
                        val rawIds = arguments["ids"] as? List<*> ?: emptyList<Int>()
                        val ids = rawIds.mapNotNull { (it as? Number)?.toInt() }

                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            val controller = it.yandexMapView
                            controller.routeStops = if (ids.isEmpty()) null else ids.toSet()
                            // The markers are redrawn so the new stops show up at once.
                            YandexMapView.refreshMarkers(controller, forceNotify = true)
                        }
                        result.success(true)
                    }

                    "onViewAttachedToWindow" -> {
                        platformView()?.onViewAttachedToWindow()
                        result.success(true)
                    }

                    "onConfigurationChanged" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            val controller = it.yandexMapView
                            try {
                                // Layout update, z-order restore and a refresh (selector 2) posted
                                // 150 ms later run in that order; any exception among them is
                                // swallowed and the call still replies true.
                                controller.markerOverlay?.updateLayout()
                                controller.restoreZIndices()
                                controller.mapView.postDelayed(MapViewRefreshTask(controller, 2), 150L)
                            } catch (_: Exception) {
                            }
                        }
                        result.success(true)
                    }

                    "setShedMode" -> {
                        val mode = (arguments["mode"] as? String) ?: "halo"
                        val view = mapPlugin.platformViewFactory.controllers[viewId]

                        view?.let {
                            val controller = it.yandexMapView
                            // ChargerFilter.mode is set on the object, not on this view, yet only
                            // this view's markers are redrawn here. A missing mode defaults to
                            // "halo".
                            ChargerFilter.mode = mode
                            // Only this view is redrawn here.
                            YandexMapView.refreshMarkers(controller, forceNotify = true)
                        }
                        result.success(true)
                    }

                    "onViewDetachedFromWindow" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        // Detaching goes through the `detach` extension on the map controller.
                        view?.let { it.yandexMapView.detach() }
                        result.success(true)
                    }

                    "setViewingLocation" -> {
                        // Both values are hard casts; a missing id or flag throws instead of
                        // replying.
                        val id = arguments["id"] as Int
                        val isAppend = arguments["isAppend"] as Boolean

                        platformView()?.setViewingLocation(id, isAppend)
                        result.success(true)
                    }

                    "toggleSpinner" -> {
                        // The view method takes its arguments in the order id, type, flag, unlike
                        // the order they are read in here.
                        val id = arguments["id"] as Int
                        val isEnabled = arguments["isEnabled"] as Boolean
                        val type = arguments["type"] as String

                        platformView()?.toggleSpinner(id, type, isEnabled)
                        result.success(true)
                    }

                    "toggleSelectedLocation" -> {
                        // "id" and "isAppend" must be present with these types, or the casts throw
                        // before the reply.
                        val id = arguments["id"] as Int
                        val isAppend = arguments["isAppend"] as Boolean

                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.yandexMapView
                        result.success(true)
                    }

                    "toggleCircleMode" -> {
                        // "isEnabled" must be a Boolean; the controller is looked up directly.
                        val enabled = arguments["isEnabled"] as Boolean

                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.toggleCircleMode(enabled)
                        result.success(true)
                    }

                    "addTestBalloon" -> {
                        // Same coordinate rules as "setFoundPlace": missing coords pass null,
                        // while present coords need Double values.
                        val coords = (arguments["coords"] as Map<*, *>?)?.let { coords ->
                            GeoPoint(
                                coords["latitude"] as? Double
                                    ?: throw IllegalArgumentException("latitude is required"),
                                coords["longitude"] as? Double
                                    ?: throw IllegalArgumentException("longitude is required")
                            )
                        }

                        platformView()?.addTestBalloon(coords)
                        result.success(true)
                    }

                    "onResume" -> {
                        // `onStart` runs inside the try and again after it, so a failure inside
                        // the try still reaches the second call; on API 28 and above the view is
                        // also invalidated now and once more from a posted task.
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        view?.let {
                            val controller = it.yandexMapView
                            val mapView: MapView = controller.mapView
                            try {
                                mapView.onStart()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    mapView.invalidate()
                                    mapView.post(PostInvalidateTask(mapView))
                                }
                            } catch (_: Exception) {
                            }
                            mapView.onStart()
                            // `stopped` is cleared before `resumeMap` runs.
                            controller.stopped = false
                            controller.resumeMap()
                        }
                        result.success(true)
                    }

                    "updateLocation" -> {
                        // A location the parser rejects is answered with `false` instead of
                        // `true`, which lets the caller tell it was ignored; "location" must be a
                        // map and "type" a string, or the casts throw.
                        val location = StationJsonParser.parse(arguments["location"] as Map<String, Any?>)
                        val type = arguments["type"] as String

                        if (location != null) {
                            platformView()?.updateLocation(location, type)
                            result.success(true)
                        } else {
                            result.success(false)
                        }
                    }

                    "set_user_position" -> {
                        // Either coordinate may arrive as an Int or a Double; if either is missing
                        // or non-numeric, the view receives a null position.
                        val lat = arguments["lat"] as? Number
                        val lng = arguments["lng"] as? Number

                        val userPosition = if (lat != null && lng != null) {
                            GeoPoint(lat.toDouble(), lng.toDouble())
                        } else {
                            null
                        }
                        platformView()?.setUserPosition(userPosition)
                        result.success(true)
                    }

                    "setServices" -> {
                        // Same list handling as suggestions, parsed by `ServiceParser`.
                        val rawServices = arguments["services"]

                        val services = if (rawServices is List<*>) {
                            rawServices.mapNotNull { item ->
                                @Suppress("UNCHECKED_CAST")
                                val map = item as Map<String, Any>
                                ServiceParser.parseService(map)
                            }
                        } else {
                            emptyList()
                        }
                        platformView()?.setServices(services)
                        result.success(true)
                    }

                    "setCameraForRoutePoint" -> {
                        val view = mapPlugin.platformViewFactory.controllers[viewId]
                        // The controller reads the route point from the full argument map.
                        view?.setCameraForRoutePoint(arguments)
                        result.success(true)
                    }

                    "removeMap" -> {
                        // Disposal is asked of the factory directly, so it does not depend on
                        // `platformView()` finding a controller.
                        mapPlugin.platformViewFactory.disposeView(viewId)
                        result.success(true)
                    }

                    "drawRoutes" -> {
                        // Unparsable route data is answered with `false` and nothing is drawn.
                        val routes = RouteParser.parseRoutes(arguments)

                        if (routes != null) {
                            platformView()?.drawRoutes(routes)
                            result.success(true)
                        } else {
                            result.success(false)
                        }
                    }

                    "setMapStyle" -> {
                        // "style" must be a string; a missing value throws on the cast.
                        val style = arguments["style"] as String
                        platformView()?.setMapStyle(style)
                        result.success(true)
                    }

                    else -> result.success(true)
                }
            }
        }
    }

    /**
     * True when the view is an instance of any class in the payload array; a null view or an empty
     * array gives false, because `isInstance(null)` is false.
     */
    override fun a(view: View?): Boolean {
        val classes = payload as Array<Class<*>>

        for (i in classes.indices) {
            if (classes[i].isInstance(view)) return true
        }

        return false
    }

    /**
     * Checked in order: a null bundle throws SERVICE_NOT_AVAILABLE, then "registration_id" is
     * returned if present, otherwise "unregistered" is returned if present, otherwise "error"
     * decides the exception.
     */
    @Throws(IOException::class)
    override fun p(task: q4.h_2<Any?>): Any? {
        val bundle = task.e(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")

        val registrationId = bundle.getString("registration_id")

        if (registrationId != null) return registrationId
        val unregistered = bundle.getString("unregistered")

        if (unregistered != null) return unregistered
        val error = bundle.getString("error")

        // The error "RST" becomes INSTANCE_ID_RESET, any other error text is thrown as is, and a
        // bundle with none of the three keys is logged with a stack trace and treated as
        // SERVICE_NOT_AVAILABLE.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }

        if (error != null) throw IOException(error) else {
            Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
    }

    /**
     * Posts the request and returns an `I.I_2` of status code, redirect URL and a long that is 0
     * in every path except a parsed 200 response; the connect timeout is fixed at 30,000 ms while
     * the read timeout comes from the backend's `g`.
     */
    @Throws(IOException::class)
    fun d(httpRequest: W5.i_2): I.I_2 {
        val backend = payload as q3.b_2

        val url: URL = httpRequest.b as URL
        if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
            Log.i(
                "TRuntime.CctTransportBackend",
                String.format(
                    "Making request to: %s",
                    *arrayOf<Any?>(
                        url
                    )
                )
            )
        }
        // Opening the connection sits outside the try below, so an `IOException` here propagates
        // to the caller instead of becoming a status code.
        val httpURLConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
        httpURLConnection.setConnectTimeout(30000)
        httpURLConnection.setReadTimeout(backend.g)
        httpURLConnection.setDoOutput(true)
        // Redirects are not followed here; 301, 302 and 307 come back to the caller with their
        // Location URL.
        httpURLConnection.setInstanceFollowRedirects(false)
        httpURLConnection.setRequestMethod("POST")
        httpURLConnection.setRequestProperty(
            "User-Agent",
            "datatransport" + "/" + "3.1.9" + " " + "android" + "/"
        )
        // The body is written gzip-compressed, matching this header, and the Accept-Encoding
        // header allows a gzip response, which is unwrapped further down.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is added only when the request carries a key.
        val apiKey = httpRequest.c as String?
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested `use` blocks close the gzip stream before the output stream, which
            // finishes the compressed body before the request is sent.
            httpURLConnection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    val dataEncoder = backend.a
                    val backendRequest = httpRequest.d as r3.i_2
                    val bufferedWriter = BufferedWriter(OutputStreamWriter(gZIPOutputStream))
                    val encoderConfig = dataEncoder.b as N4.d_2
                    // The JSON writer is built on the buffered writer with the four settings taken
                    // from the encoder's configuration.
                    val jsonWriter = N4.e_2(
                        bufferedWriter,
                        encoderConfig.a,
                        encoderConfig.b,
                        encoderConfig.c,
                        encoderConfig.d
                    )
                    // The request is encoded, `g` is called on the writer, and the buffered writer
                    // is flushed into the gzip stream before the `use` blocks close it.
                    jsonWriter.e(backendRequest)
                    jsonWriter.g()
                    jsonWriter.b.flush()
                }
            }
        } catch (e: ConnectException) {
            // `ConnectException` and `UnknownHostException` are subclasses of `IOException`, so
            // they must be caught before it; they map to 500, while encoder errors and other I/O
            // failures while writing map to 400.
            i4.x_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return I.I_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            i4.x_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return I.I_2(500, null, 0L)
        } catch (e: L4.b_2) {
            i4.x_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return I.I_2(400, null, 0L)
        } catch (e: IOException) {
            i4.x_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return I.I_2(400, null, 0L)
        }
        // Reading the status sits outside the try, so an `IOException` here propagates out of `d`.
        val responseCode: Int = httpURLConnection.getResponseCode()
        if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
            Log.i(
                "TRuntime.CctTransportBackend",
                String.format(
                    "Status Code: %d",
                    *arrayOf<Any?>(
                        responseCode
                    )
                )
            )
        }
        i4.x_2.a("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"))
        i4.x_2.a(
            "CctTransportBackend",
            "Content-Encoding: %s",
            httpURLConnection.getHeaderField("Content-Encoding")
        )
        // The redirect URL is built from the Location header; a response without that header makes
        // the `URL` constructor throw.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return I.I_2(responseCode, URL(httpURLConnection.getHeaderField("Location")), 0L)
        }
        // Any other non-200 status is returned with no URL and 0.
        if (responseCode != 200) {
            return I.I_2(responseCode, null, 0L)
        }
        // The response is unwrapped only when Content-Encoding is exactly "gzip"; otherwise the
        // raw stream is read.
        return httpURLConnection.getInputStream().use { inputStream ->
            val responseStream: InputStream =
                if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
            responseStream.use { stream ->
                val nextRequestMillis: Long = r3.m_2.a(BufferedReader(InputStreamReader(stream))).a
                I.I_2(responseCode, null, nextRequestMillis)
            }
        }
    }

    /**
     * Kind 22 hands the message and reply to the config converter's static handler; every other
     * kind goes to the initial deep link holder's handler.
     */
    override fun k(o: Any?, reply: H2.l_2<Any?>) {
        when (kind) {
            22 -> {
                Pigeon.AppMetricaConfigConverterPigeon.a(
                    payload as Pigeon.AppMetricaConfigConverterPigeon,
                    o,
                    reply
                )
            }

            else -> {
                Pigeon.InitialDeepLinkHolderPigeon.a(
                    payload as Pigeon.InitialDeepLinkHolderPigeon,
                    o,
                    reply
                )
            }
        }
    }

}
