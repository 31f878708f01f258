/*
 * Runs one deferred action chosen by an integer type code, casting the two untyped values method
 * and params to whatever that branch needs. An instance stores the code and both values and does
 * nothing until run() is called, so it can be handed to an executor or handler. If the values
 * don't match what the branch expects, run() throws a ClassCastException. The branches include
 * image encoding with a method-channel reply, parsing a map pin payload, camera session
 * configuration events, surface release and camera list refresh. Any code outside 0 to 28 falls to
 * the camera list refresh branch.
 */
package app.dispatch

import app.ui.LifecycleCallback
import app.ui.CallbackLifecycleObserver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.util.Log
import android.view.Surface
import androidx.fragment.app.M_2
import cache.CacheRegistry
import camera.Camera2PresenceSource
import camera.CameraError
import camera.CameraInfo
import camera.EventCommand
import cameralist.CameraListCallback
import cameramanager.CameraListException
import cameramanager.CameraManagerWrapper
import camerasession.CameraSessionHolder
import camerasession.SessionCallback
import camerasession.SessionListener
import camerasession.SessionLock
import app.map.CaptureCallback
import app.tasks.CaptureSession
import app.tasks.SessionErrorCode
import app.tasks.SessionErrorHandler
import app.tasks.UseCaseState
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadJob
import com.yandex.runtime.image.ImageProvider
import completion.ResultHandler
import compress.MethodCallRequest
import debug.DebugFlags
import encoders.ImageFormatWriter
import events.EventTask
import exif.ExifReader
import fonts.FontCallback
import formats.ImageFormatRegistry
import handlers.ConfigurationHandler
import handlers.ProviderHolder
import io.appmetrica.analytics.impl.Db
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.V_2
import io.appmetrica.analytics.impl.cd
import io.appmetrica.analytics.impl.hg
import io.appmetrica.analytics.impl.ig
import io.appmetrica.analytics.impl.sg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import locks.LockedRunner
import app.charging.Logger2
import media.SessionConfig
import media.SessionFormat
import app.nav.RouteNavigator
import app.route.CameraFitTask
import app.route.RouteOverlay
import app.map3.IconData
import app.map3.MapPin
import app.map3.MarkerLayer
import app.map3.PremiumPinsManager
import app.map3.ZoomLevel
import app.map.model.PromoCar
import io.flutter.plugin.common.MethodChannel
import sources.EventSource
import sources.MapViewHolder
import surfaces.OutputSurfaceHandler
import app.tasks2.DispatchTask
import androidx.core.util.Consumer
import customtabs.CaptureCallbackSet
import customtabs.CaptureRequestFilter
import customtabs.UseCaseManager
import viewstate.ViewState
import kotlin.math.roundToInt

/**
 * DispatchRunnable is a Runnable object that wraps a task and its associated parameters.
 * It is used to defer the execution of a task until a later time, or to execute it on a different thread.
 *
 * @property type The type of the task.
 * @property method The object the task acts on.
 * @property params The argument passed to the task.
 */
class DispatchRunnable(
    @JvmField val type: Int,
    @JvmField val method: Any?,
    @JvmField val params: Any?
) : Runnable
{

    // Takes the type last and keeps only the first of the two parameters: params2 is not passed on
    // to the primary constructor.
    constructor(
        method: Any?,
        params1: Any?,
        params2: Any?,
        type: Int
    ) : this(type, method, params1)
    {

    }

    // Each branch casts method and params to the types it needs, so the code and the argument
    // types must be chosen together by whoever creates the instance.
    override fun run()
    {
        // execute task according specific type
        when (type) {
            // Writes the bytes to the sink's output. Any exception from the write is caught inside
            // this branch, so it never escapes run().
            0 -> {
                val outputStream = method as ByteSink
                val bytes = params as ByteArray
                try {
                    outputStream.output.write(bytes)
                } catch (e: Exception) {
                    if (!outputStream.owner.closed) {
                        val errorHandler = outputStream.owner.errorHandler
                    }
                }
            }

            1 -> {
                val context = params as Context
                val request = method as MethodCallRequest
                // The call arguments are read by position: bytes, width, height, quality,
                // rotation, useExif, format, flip, and the nv21 preset size. A list that is
                // shorter or ordered differently fails with an exception.
                val params = request.call.arguments as List<*>
                val bytes = params[0] as ByteArray
                var width = params[1] as Int
                var height = params[2] as Int
                val quality = params[3] as Int
                val rotation = params[4] as Int
                val useExif = params[5] as Boolean
                val format = params[6] as Int
                val flip = params[7] as Boolean
                val nv21PresetSize = params[8] as Int

                // The base orientation stays 0 when useExif is false or when reading the EXIF
                // rotation throws.
                var baseOrientation = 0
                if (useExif) {
                    try {
                        baseOrientation = ExifReader(ByteArrayInputStream(bytes)).rotationDegrees()
                    } catch (e: Exception) {
                    }
                }

                // A quarter-turn EXIF rotation swaps the size. For example, 640x480 with EXIF 90
                // becomes width 480 and height 640 before encoding.
                val needRotateSize =
                    baseOrientation == 90 || baseOrientation == 270
                if (needRotateSize) {
                    width = height.also { height = width }
                }

                // The writer is looked up by the format code. With no writer for that code, the
                // reply is null and nothing is encoded.
                val encoder = ImageFormatRegistry.writers.get(format) as ImageFormatWriter?
                if (encoder == null) {
                    Logger2.log("No support format.")
                    request.reply(null)
                } else {
                    // The caller's rotation and the EXIF rotation are added and passed on as they
                    // are. For example, a rotation of 90 with EXIF 270 gives 360.
                    val orientation = rotation + baseOrientation

                    val outputStream = ByteArrayOutputStream()
                    try {
                        encoder.write(
                            context, bytes, outputStream,
                            width, height, quality,
                            orientation, flip, nv21PresetSize
                        )
                        // The reply holds the encoded bytes only if the writer returns without
                        // throwing. Any exception replies null, and the stack trace is printed
                        // only when verbose debugging is on.
                        val resultBytes = outputStream.toByteArray()
                        request.reply(resultBytes)
                    } catch (e: Exception) {
                        if (DebugFlags.verbose)
                            e.printStackTrace()
                        request.reply(null)
                    } finally {
                        outputStream.close()
                    }
                }
            }

            2 -> {
                // A null result handler means nothing is replied. Otherwise params is sent as the
                // success value, and it may be null.
                val handler = method as MethodChannel.Result?
                if (handler != null) {
                    handler.success(params as Serializable?)
                }

            }

            3 -> {
                val appName = method as String
                val task = params as ResultHandler
                val provider = CacheRegistry.entries
                try {
                    val session = SessionHandle
                        .getInstance(appName)
                    // An IllegalStateException from release() is ignored, and success is still
                    // reported with null. Any other exception from the lookup, the release or
                    // onSuccess itself is passed to onError.
                    try {
                        session.release()
                    } catch (ex: IllegalStateException) {
                    }
                    task.onSuccess(null)
                } catch (ex: Exception) {
                    task.onError(ex)
                }
            }

            4 -> {
                val intent = method as Intent
                val latch = params as CountDownLatch
                FlutterFirebaseMessagingBackgroundService.i.y(intent, latch)
            }

            5 -> {
                val initializer = params as BackgroundDownloadInitializer
                BackgroundDownloadJob.b(
                    method as BackgroundDownloadJob,
                    initializer
                )
            }

            6 -> {
                val host = method as M_2
                val callback = params as LifecycleCallback
                host.getLifecycle().a(CallbackLifecycleObserver(0, callback, host))
            }

            7 -> {
                val callback = method as FontCallback
                val typeface = params as Typeface
                callback.onTypefaceLoaded(typeface)
            }

            // Forwards params to the consumer unchanged, including null.
            8 -> {
                val acceptor = method as Consumer<Any?>
                acceptor.accept(params)
            }

            9 -> {
                val manager = method as MapViewHolder
                val info = params as ViewState
                manager.applyState(info)
            }

            10 -> {
                // Posts a camera fit task to the main thread. It then sets the navigator's
                // followResumeAt to 3.5 seconds after the current time.
                val manager = method as RouteOverlay
                val fitTask = CameraFitTask(manager, 80, 0.0)
                manager.runOnMainThread(fitTask)
                (params as RouteNavigator).followResumeAt = System.currentTimeMillis() + 3500L
            }

            11 -> {
                val navigator = method as RouteNavigator
                val icon: ImageProvider? = try {
                    val iconSizeDp = 64

                    // dp to px
                    val scale = navigator.context.resources.displayMetrics.density
                    // Converts the 64 dp icon size to pixels, with a minimum of 1. For example, a
                    // density of 2.75 gives 176 px square.
                    val px = java.lang.Math.max(1, (iconSizeDp * scale).roundToInt())

                    val assetManager = navigator.context.assets
                    val src = assetManager.open("flutter_assets/assets/maps/user_car.webp")
                        .use { BitmapFactory.decodeStream(it) }

                    // If the asset can't be decoded, the icon is null. It is scaled to fit the
                    // square px by px size only when decoding succeeds.
                    if (src != null) {
                        val scaledBitmap = navigator.createFittedBitmap(src, px, px)
                        ImageProvider.fromBitmap(scaledBitmap)
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    // Any Throwable while loading becomes a null icon. The callback below is
                    // always invoked, so it must handle null.
                    Log.e("Navigator", "loadIcon failed", t)
                    null
                }

                (params as CaptureCallback).invoke(icon)
            }

            12 -> {
                // The runner's release() is in finally, so it runs even when the inner task
                // throws. The exception still propagates out of run().
                val innerTask = params as Runnable
                val lockedRunner = method as LockedRunner
                try {
                    innerTask.run()
                } finally {
                    lockedRunner.release()
                }
            }

            13 -> {
                Db.a(method as Db, params as V_2)
            }

            14 -> {
                L0_2.a(method as L0_2, params as PluginErrorDetails)
            }

            15 -> {
                cd.a(method as cd, params as ArrayList<*>)
            }

            16 -> {
                hg.a(method as ig, params as sg)
            }

            17 -> {
                ig.b(method as sg, params as Throwable)
            }

            18 -> {
                val h = method as PremiumPinsManager

                // The payload may be null. While the manager is rendering, the payload is dropped
                // here and nothing is changed.
                val payload = params as Map<String, Any?>?
                if (h.rendering) return

                val version = payload?.get("version")?.toString()
                // A null payload or a payload without a version always passes this check, so it
                // resets state every time; only a repeated non-null version equal to h.version
                // is skipped.
                val versionChanged = (payload == null || version == null || version != h.version)
                if (!versionChanged) return

                // Reset state for new payload/version
                h.version = version
                // Each accepted payload increments requestId. The new value is later handed to the
                // icon-loading task as its token.
                h.requestId++

                h.clearPlacemarks()
                // Placemarks, cached bitmaps and the current level are cleared before parsing, so
                // no state from the previous payload survives.
                h.bitmapsById.clear()
                h.currentLevel = null

                // A null payload leaves the manager empty: no levels, no icons and no pins.
                if (payload == null) {
                    h.levels = emptyList()
                    h.iconsById = emptyMap()
                    h.pinsByLevel = emptyMap()
                    return
                }

                // --- Parse levels
                val levelsList = (payload.get("levels") as? List<*>).orEmpty()

                // Entries that are not maps, or that lack a String id, are dropped. A missing
                // min_zoom defaults to 0.0 and a missing max_zoom to 21.0. Levels end up sorted by
                // ascending minZoom.
                h.levels = levelsList.mapNotNull { raw ->
                    val m = raw as? Map<*, *> ?: return@mapNotNull null
                    val id = m.get("id") as? String ?: return@mapNotNull null
                    ZoomLevel(
                        id,
                        PremiumPinsManager.toDouble(m.get("min_zoom")) ?: 0.0,
                        PremiumPinsManager.toDouble(m.get("max_zoom")) ?: 21.0
                    )
                }.sortedBy { it.minZoom }

                // --- Parse icons
                val iconsList = (payload.get("icons") as? List<*>).orEmpty()

                // Icons without a String id are dropped. A missing width or height defaults to
                // 48.0. associateBy keeps the last icon when ids repeat.
                val icons = iconsList.mapNotNull { raw ->
                    val m = raw as? Map<*, *> ?: return@mapNotNull null
                    val id = m.get("id") as? String ?: return@mapNotNull null

                    val anchor = m.get("anchor") as? List<*>
                    // The anchor is read from a list of up to two numbers. A missing anchor or
                    // missing element defaults to x 0.5 and y 1.0.
                    val ax = anchor?.getOrNull(0)?.let { PremiumPinsManager.toDouble(it) } ?: 0.5
                    val ay = anchor?.getOrNull(1)?.let { PremiumPinsManager.toDouble(it) } ?: 1.0

                    IconData(
                        id,
                        m.get("url") as? String,
                        m.get("data") as? String,
                        PremiumPinsManager.toDouble(m.get("width")) ?: 48.0,
                        PremiumPinsManager.toDouble(m.get("height")) ?: 48.0,
                        ax.toFloat(),
                        ay.toFloat()
                    )
                }.associateBy { it.id }

                h.iconsById = icons

                // --- Parse pins + group by level
                val pinsList = (payload.get("pins") as? List<*>).orEmpty()

                val pins = pinsList.mapNotNull { raw ->
                    val m = raw as? Map<*, *> ?: return@mapNotNull null
                    val id = m.get("id") as? String ?: return@mapNotNull null
                    val level = m.get("level") as? String ?: return@mapNotNull null
                    val lat = PremiumPinsManager.toDouble(m.get("lat")) ?: return@mapNotNull null
                    val lon = PremiumPinsManager.toDouble(m.get("lon")) ?: return@mapNotNull null
                    val iconId = m.get("icon") as? String ?: return@mapNotNull null

                    MapPin(
                        id,
                        level,
                        lat,
                        lon,
                        iconId,
                        m
                    )
                }

                // The non-null assertion holds because pins with no String level were dropped
                // above.
                h.pinsByLevel = pins.groupBy { it.level!! }

                // Debug summary
                val levelsCount = h.levels.size
                val iconsCount = h.iconsById.size
                // The pin count is summed across all level groups, so it equals the number of pins
                // kept after parsing.
                val pinsCount = h.pinsByLevel.values.sumOf { it.size }
                Log.d("PremiumPinsManager", "payload v=$version levels=$levelsCount icons=$iconsCount pins=$pinsCount")

                // Load the icons on the background executor
                val token = h.requestId
                // The icon list is copied now and passed with the token, so the background task
                // works on this payload's icons.
                val iconList = h.iconsById.values.toList()
                // If the executor is already shut down, no icon-loading task is scheduled and the
                // parsed state stays without bitmaps.
                if (!h.executor.isShutdown) {
                    h.executor.execute(DispatchTask(iconList, token, h, 4))
                }
            }
            19 -> {
                val car = params as PromoCar
                val mgr = method as MarkerLayer
                // Updates the marker for this car using the car's own course value.
                mgr.updateDirection(car, car.course)
            }
            // Passes the new session config to the listener of the output surface handler held by
            // the provider holder.
            20 -> {
                ((method as ProviderHolder).target as OutputSurfaceHandler).listener.onConfigChanged(params as SessionConfig)
            }
            21 -> {
                // Hands the session's event handler and the given listener to
                // ConfigurationHandler.dispatchEvent.
                ConfigurationHandler.dispatchEvent(((method as ConfigurationHandler).holder as CameraSessionHolder).session.eventHandler, params as SessionListener)
            }
            // Stores the config on the session first, then sends event 25 carrying it. Listeners
            // receiving the event therefore see the updated sessionConfig.
            22 -> {
                ((method as ConfigurationHandler).holder as CameraSessionHolder).session.sessionConfig = params as SessionConfig
                ((method.holder as CameraSessionHolder).session).listeners.sendEvent(25, SessionCallback(params))
            }
            23 -> {
                // Sets the session format, then posts an EventTask(2) to the event queue against
                // the queue's current entry with code 1017.
                val session = ((method as ConfigurationHandler).holder as CameraSessionHolder).session
                session.format = params as SessionFormat
                val queue = session.eventQueue
                queue.rootThread(queue.currentEntry(), 1017, EventTask(2))
            }
            24 -> {
                val lock = params as SessionLock
                val handler = method as ConfigurationHandler
                // Entering and leaving the lock's monitor blocks until any other thread holding
                // that monitor has left it.
                synchronized(lock) {
                }
                val cameraSessionHandler = (handler.holder as CameraSessionHolder).session
                val queue = cameraSessionHandler.eventQueue
                val entry =
                    queue.entryFor(queue.state.source as EventSource)
                queue.rootThread(
                    entry,
                    1020,
                    EventCommand(24, entry, lock)
                )
                // The format is cleared only after the command carrying the lock has been posted
                // to the queue.
                cameraSessionHandler.format = null
            }
            25 -> {
                // Matching filters are gathered into a separate set and removed after the loop.
                // Removing them from the HashSet during iteration would throw
                // ConcurrentModificationException.
                val set = HashSet<CaptureRequestFilter>()
                val callbackSet = method as CaptureCallbackSet
                val indexIds = callbackSet.filters as HashSet<CaptureRequestFilter>
                for (filter in indexIds) {
                    // Each filter is checked against the capture result. Only filters whose check
                    // returns true are removed from the callback set.
                    if (filter.check(params as TotalCaptureResult)) {
                        set.add(filter)
                    }
                }
                if (!set.isEmpty()) {
                    indexIds.removeAll(set)
                }
            }
            26 -> {
                val manager = method as UseCaseManager
                val useCaseId = params as String
                manager.debugLog("Use case $useCaseId INACTIVE", null)
                @Suppress("UNCHECKED_CAST") val indexIds = manager.registry.states as LinkedHashMap<String, UseCaseState>
                // An unknown use case id changes no state, but the session is still updated below.
                if (indexIds.containsKey(useCaseId)) {
                    val useState = indexIds[useCaseId]
                    val state = useState as UseCaseState
                    state.active = false
                    // An inactive use case stays registered while it is still attached. It is
                    // removed from the map only once it is both inactive and detached.
                    if (!state.attached) {
                        indexIds.remove(useCaseId)
                    }
                }
                manager.updateSession()
            }
            27 -> {
                // This branch always reports the same fixed error code,
                // SESSION_ERROR_SURFACE_NEEDS_RESET, for the given capture session.
                val s = SessionErrorCode.SESSION_ERROR_SURFACE_NEEDS_RESET
                val handler = method as SessionErrorHandler
                handler.onError(params as CaptureSession, s)
            }
            28 -> {
                // Releases the Surface first and then the SurfaceTexture it was built on.
                val surface = method as Surface
                val surfaceTexture = params as SurfaceTexture
                surface.release()
                surfaceTexture.release()
            }
            else -> {
                // Every type code not matched above reaches this branch, which refreshes the
                // camera list.
                val checker = method as Camera2PresenceSource
                val callback = params as CameraListCallback
                try {
                    val cameraIds = (checker.cameraManager as CameraManagerWrapper).getCameraIdList()
                    val refreshedList = ArrayList<CameraInfo>(cameraIds.size)
                    for (id in cameraIds) {
                        // Each camera id is wrapped in its own single-element list, so each
                        // CameraInfo describes exactly one id.
                        val lists = arrayListOf(id)
                        refreshedList.add(CameraInfo(lists, null))
                    }
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: ${refreshedList.joinToString()}")
                    // The source's data is updated before the callback is told, so both see the
                    // same list.
                    checker.updateData(refreshedList, null)
                    callback.onSuccess(refreshedList)
                } catch (e: CameraListException) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", e)
                    val cameraError = CameraError(e)
                    checker.updateData(null, cameraError)
                    callback.onFailure(cameraError)
                }
            }
        }
    }

}
