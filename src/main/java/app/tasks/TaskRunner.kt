/*
 * Runs one of many deferred actions, each picked by an integer type code and applied to up to
 * three untyped values fixed at construction. Callers build a TaskRunner with the values and code,
 * and hand it to an executor or handler as a Runnable; run() casts the values back to the types
 * that code expects and performs the work. The actions are camera error and result delivery,
 * camera focus and metering setup, audio track release, effect-processor calls, map placemark icon
 * drawing, plugin and messaging calls, emoji font loading, and transport event scheduling. Many
 * branches report their outcome through a completer or completion source carried in the third
 * value. The only mutable state in the runner itself is the callback used by the event-scheduling
 * branch.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import audio.AudioTrackSink
import backendimpl.DefaultBackend
import callbacks.ScheduleCallback
import camera2.CameraControlImpl
import camera2.FocusController
import camera2.FocusResultListener
import camera2.FocusTimeoutTask
import camera2.MediaQueueTracker
import camera2.RequestListener
import camera2.TriggerCallback
import camera2.ZoomRegion
import channels.EventEmitter
import collect.ImmutableSeq
import collect.ListBuilder
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.runtime.image.ImageProvider
import completion.CompletionSource
import config.DataCollectionState
import core.CameraError
import core.CancelledOperationException
import core.CaptureConfigBuilder
import core.FocusAction
import core.ProcessorInput
import effects.EffectProcessor
import emoji.EmojiLoadTask
import emojiconfig.FontConfigFactory
import emojiconfig.LoadCallback
import firebasecore.CorePlugin
import firebasecore.InitializeResponse
import fonts.FontLoadCallback
import fonts.FontLoader
import functions.ImageCallback
import futures.Completer
import futures.PendingResult
import app.mapobjects.MapObjectRenderer
import app.map2.MapTapListener
import app.map2.PlacemarkClusterManager
import app.map3.IconCache
import intents.IntentHandler
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.t1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import labels.LabelCallback
import labels.LabelSource
import labels.LabelState
import app.bridge.YandexMapView
import maps.MarkerEvents
import markers.HotelLabel
import app.map.model.Hotel
import app.map.model.SmallAddress
import app.map.model.PlacemarkEntry
import media.MediaPeriodKey
import monitor.RequestMonitor
import options.CaptureOptions
import outputs.OutputBinder
import player.PlayerImpl
import predicates.TaggedFilter
import processing.OutputConfig
import processing.ProcessorNode
import results.ResultMap
import runnables.TaggedRunnable
import scheduling.EventScheduler
import session.SessionCallbackAdapter
import spatial.BoundsQuery
import storage.EventStore
import app.charging.MapGeometry
import support.TaskAwaiter
import timeline.TimelinePeriod
import transport.TransportEvent
import transport.TransportTarget
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

// taskType selects which deferred action run() performs on the three stored values.
class TaskRunner(val first: Any?, val second: Any?, val third: Any?, val taskType: Int) :
    Runnable {

    /**
     * Fixes the type code to 5, so run() passes the input to the node's delegate and settles the
     * completer.
     */
    constructor(node: ProcessorNode, input: ProcessorInput, completer: Completer) : this(node, input, completer, 5)

    /**
     * Fixes the type code to 8, the same process-then-complete path as 5 but for an
     * EffectProcessor.
     */
    constructor(processor: EffectProcessor, input: ProcessorInput, completer: Completer) : this(processor, input, completer, 8)

    /** Told of the outcome of scheduling the event of taskType 27: null, or the error. */
    private var scheduleCallback: ScheduleCallback? = null

    /**
     * The event goes into the third slot and the callback into a field, so branch 27 reads the
     * event as third and reports through scheduleCallback.
     */
    constructor(scheduler: EventScheduler, target: TransportTarget, callback: ScheduleCallback, event: TransportEvent) : this(scheduler, target, event, 27) {
        scheduleCallback = callback
    }

    /**
     * Each branch casts first, second and third to the types its code expects; a value of the
     * wrong type makes run() throw ClassCastException before any work is done.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                // An error takes precedence: results are delivered only when this is null.
                val cameraError = first as CameraError?
                val cameraListener = second as CameraController
                if (cameraError != null) {
                    cameraListener.controller.onError(cameraError)
                } else {
                    // Third is cast to a list only on the success path, so it may be anything when
                    // an error is set.
                    cameraListener.controller.onResults(third as List<*>)
                }
            }

            1 -> {
                // Finds the first entry whose id equals the string in third; with no match, or a
                // match with no live data, nothing happens.
                val adapter = first as ArrayList<*>
                val request = second as androidx.lifecycle.F_2
                val response = third as String
                // Only IllegalArgumentException is swallowed; any other exception escapes run().
                try {
                    (adapter.find { (it as KeyedEntry).id() == response } as KeyedEntry?)?.liveData()?.j(request)
                } catch (e: IllegalArgumentException) {
                    // do nothing
                }
            }

            2 -> {
                val files = first as io.appmetrica.analytics.idsync.impl.D_2
                val exclude = second as io.appmetrica.analytics.idsync.impl.n_2
                val volume = third as RequestConfig
                // All three values are passed straight to the static call with no other work.
                io.appmetrica.analytics.idsync.impl.n_2.a(files, exclude, volume)
            }

            3 -> {
                val adapter = first as PlayerImpl
                val request = second as ListBuilder
                // The builder is built once and the resulting list becomes the tracker's new
                // queue.
                val files = request.build()
                val microScoper = adapter.analytics
                val player = microScoper.player
                val fileScoper = microScoper.queueTracker
                // The queue is replaced before the ids are set, so the ids always refer to the new
                // queue.
                fileScoper.queue = ImmutableSeq.copyOf(files)
                // For an empty list the playing and reading ids keep their old values. For a list
                // [A, B] and third value C, playingId becomes A and readingId becomes C.
                if (!files.isEmpty()) {
                    fileScoper.playingId = files[0] as MediaPeriodKey
                    val response = third as MediaPeriodKey
                    fileScoper.readingId = response
                }
                // The current id is only recomputed when unset, from the player, the new queue,
                // the playing id and the period.
                if (fileScoper.currentId == null) {
                    fileScoper.currentId = MediaQueueTracker.findCurrentId(player, (fileScoper.queue as ImmutableSeq), (fileScoper.playingId as MediaPeriodKey?), (fileScoper.period as TimelinePeriod?))
                }
                // Runs last so the timeline update sees the queue and ids already set above.
                fileScoper.updateTimeline(player.currentTimeline())
            }

            4 -> {
                val invalid = first as ProcessorNode
                // A released node runs the second runnable, a live one the third; exactly one of
                // them runs.
                if (invalid.released) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }

            5 -> {
                val optional = second as ProcessorInput
                val absent = third as Completer
                val empty = first as ProcessorNode
                // The completer is set to null only when process returns normally.
                try {
                    empty.delegate.process(optional)
                    absent.set(null)
                } catch (t: RuntimeException) {
                    absent.setException(t)
                }
            }

            6 -> {
                (first as OutputBinder).bind(second as OutputConfig, third as Map.Entry<*, *>)
            }

            7 -> {
                val parent = first as AudioTrack
                val children = second as Handler
                val it = third as playback.ReleaseListener
                // Flush and release sit in try so the listener post and counter update below
                // happen even if either throws.
                try {
                    parent.flush()
                    parent.release()
                } finally {
                    // The listener is posted only while the handler's looper thread is alive, so
                    // no post goes to a finished thread.
                    if (children.getLooper().getThread().isAlive()) {
                        children.post(TaggedRunnable(26, it))
                    }
                    // The count is shared by all pending releases and changed only under this
                    // lock. With two releases queued, the first takes it from 2 to 1 and leaves
                    // the executor running; the second takes it to 0, shuts the executor down and
                    // clears it.
                    synchronized(AudioTrackSink.releaseLock) {
                        if (--AudioTrackSink.pendingReleaseCount == 0) {
                            AudioTrackSink.releaseExecutor!!.shutdown()
                            AudioTrackSink.releaseExecutor = null
                        }
                    }
                }
            }

            8 -> {
                val optional = second as ProcessorInput
                val absent = third as Completer
                val invalid = first as EffectProcessor
                try {
                    // Same path as type 5: process, then set(null), or setException for a
                    // RuntimeException.
                    invalid.delegate.process(optional)
                    absent.set(null)
                } catch (t: RuntimeException) {
                    absent.setException(t)
                }
            }

            9 -> {
                // Chooses the second runnable for a released processor, otherwise the third.
                if ((first as EffectProcessor).released) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }

            10 -> {
                // The completion source is set to null in finally, even if handleIntent throws;
                // that exception then still leaves run().
                try {
                    (first as IntentHandler)
                        .handleIntent(second as Intent)
                } finally {
                    (third as CompletionSource).setResult(null)
                }
            }

            11 -> {
                val recyclerView = (first as LabelCallback).holder
                val text = second as String
                // The label text is stored on the state before the snapshot so the state holds the
                // new text whether or not a bitmap is produced.
                val tvVideo = recyclerView.value as LabelState
                tvVideo.label = text
                val spTv = third as LabelSource
                val bitmap = spTv.snapshot()
                val renderer = tvVideo.renderer
                // A null snapshot leaves the cache and dirty flag untouched, but refresh is called
                // in both cases.
                if (bitmap != null) {
                    val cache = renderer.cacheOwner
                    val pos = spTv.position()
                    // The bitmap is cached by the source's position, replacing any earlier bitmap
                    // at that position.
                    cache.snapshots.byPosition.put(pos, bitmap)
                    renderer.dirty = true
                }
                renderer.refresh()
            }

            12 -> {
                (first as ViewGroup).endViewTransition(second as View)
                val fragment = third as androidx.fragment.app.e_2
                fragment.c.a.c(fragment)
            }

            13 -> {
                // The flag on the third value picks which of the two objects has its transition
                // callback read.
                if ((third as androidx.fragment.app.n_2).o) {
                    (second as androidx.fragment.app.F0_2).c.getEnterTransitionCallback()
                } else {
                    (first as androidx.fragment.app.F0_2).c.getEnterTransitionCallback()
                }
            }

            14 -> {
                val user = second as FirebaseApp
                val listener = third as CompletionSource
                // Any exception below, including the two thrown for missing fields, is caught and
                // passed to setError instead of escaping run().
                try {
                    user.a()
                    val name = user.b
                    user.a()
                    val options = CorePlugin.toOptionsMessage(user.c)
                    user.a()
                    val storage = user.g.get() as DataCollectionState
                    // The flag is read while holding the storage object's lock.
                    val dataCollectionEnabled = synchronized(storage) {
                        storage.enabled
                    }
                    // The awaited result is cast to a map; a null here leads to the
                    // pluginConstants error.
                    val equalTo = TaskAwaiter.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(user)) as Map<String, Any?>?
                    val googleMaps = InitializeResponse()
                    // Name is checked first, so with both fields missing the error names "name".
                    // The result is only set when both are non-null.
                    if (name != null) {
                        googleMaps.name = name
                        googleMaps.options = options
                        googleMaps.dataCollectionEnabled = dataCollectionEnabled
                        if (equalTo != null) {
                            googleMaps.pluginConstants = equalTo
                            listener.setResult(googleMaps)
                        } else {
                            throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                        }
                    } else {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                } catch (e: Exception) {
                    listener.setError(e)
                }
            }

            15 -> {
                // Builds a four-entry event map; the second value goes in as the event data
                // without a cast.
                val pair = mapOf("provider" to "google", "type" to first as String, "event" to "marker_click", "data" to second)
                // The provider is asked for a sink each time; with no sink the event is dropped
                // and nothing is reported.
                val result = (third as MarkerEvents).sinkProvider.invoke() as EventEmitter?
                if (result != null) {
                    result.send(pair)
                }
            }

            16 -> {
                val yandexMapView = first as YandexMapView
                // Adds a new placemark, tags it with the user data "distance" and places it at the
                // point in second, at the view's z-index.
                val placemarkFromKm = yandexMapView.mapView.getMapWindow().getMap().getMapObjects().addPlacemark()
                placemarkFromKm.setUserData("distance")
                placemarkFromKm.setGeometry(second as Point)
                placemarkFromKm.setZIndex(yandexMapView.zIndex)
                // The distance text is read from the ref's element at run time, so it is the value
                // current when the task runs, not when it was built.
                val distanceText = (third as Ref.ObjectRef<*>).element as String
                val value = Paint()
                value.setColor(Color.WHITE)
                value.setTextSize(27f)
                value.setTypeface(Typeface.DEFAULT_BOLD)
                value.setTextAlign(Paint.Align.CENTER)
                value.setAntiAlias(true)
                // Text bounds give the height and measureText gives the advance width; both are
                // padded by 50 px.
                val bounds = Rect()
                value.getTextBounds(distanceText, 0, distanceText.length, bounds)
                // For text 80 px wide and 20 px tall the bitmap is 130 by 70 px.
                val createBitmap = Bitmap.createBitmap(
                    (value.measureText(distanceText) + 50).toInt(),
                    bounds.height() + 50,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(createBitmap)
                val paint = Paint()
                paint.setColor(Color.BLACK)
                paint.setAntiAlias(true)
                // The same rounded rectangle is drawn twice: first filled black, then outlined in
                // white with a 4 px stroke.
                canvas.drawRoundRect(RectF(0f, 0f, createBitmap.getWidth().toFloat(), createBitmap.getHeight().toFloat()), 20f, 20f, paint)
                val paint2 = Paint()
                paint2.setColor(Color.WHITE)
                paint2.setStyle(Paint.Style.STROKE)
                paint2.setStrokeWidth(4f)
                paint2.setAntiAlias(true)
                canvas.drawRoundRect(RectF(0f, 0f, createBitmap.getWidth().toFloat(), createBitmap.getHeight().toFloat()), 20f, 20f, paint2)
                // Subtracting the mean of descent and ascent from half the height centres the
                // glyphs vertically around the bitmap's middle, not their baseline.
                canvas.drawText(distanceText, createBitmap.getWidth().toFloat() / 2f, (createBitmap.getHeight().toFloat() / 2f) - ((value.descent() + value.ascent()) / 2f), value)
                placemarkFromKm.setIcon(ImageProvider.fromBitmap(createBitmap))
                // The placemark is kept in the view's route marker list as well as on the map.
                yandexMapView.routeMarkers.add(placemarkFromKm)
            }

            17 -> {
                val arguments = second as Map<*, *>
                val result = third as CompletionSource
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    Objects.requireNonNull(enabled)
                    messaging.i(enabled as Boolean)
                    val map = ResultMap(0)
                    map.put("isAutoInitEnabled", messaging.e.e())
                    result.setResult(map)
                } catch (e: Exception) {
                    result.setError(e)
                }
            }

            18 -> {
                // Label size grows with zoom between levels 13 and 16; other levels use the base size.
                val zoom = (first as CameraPosition).getZoom().toInt()
                // Zoom is truncated to an integer, so 14.9 is treated as 14. Zoom 13 gives 1.5, 14
                // gives 2.0, and 15 or 16 give 3.0.
                var scaleFactor = 1.0f
                if (zoom > 12) {
                    if (zoom <= 13) {
                        scaleFactor = 1.5f
                    } else if (zoom <= 14) {
                        scaleFactor = 2.0f
                    } else if (zoom in 15..16) {
                        scaleFactor = 3.0f
                    }
                }
                val visibleRegion = (second as com.yandex.mapkit.map.Map).getVisibleRegion()
                val controller = third as PlacemarkClusterManager
                val hotelMapModel = controller.store
                val fromLatLng = MapGeometry.toGeoPoint(visibleRegion.getTopRight())
                val fromLatLng2 = MapGeometry.toGeoPoint(visibleRegion.getBottomLeft())
                // Queries the index for the region between the visible top-right and bottom-left
                // corners, then filters the hits with a filter built around the controller.
                val filters = BoundsQuery(15, fromLatLng, fromLatLng2)
                val hotelMapVm = hotelMapModel.index
                (hotelMapVm.filter(hotelMapVm.search(filters), TaggedFilter(8, controller)) as ArrayList<PlacemarkEntry<*>>).forEach { pair ->
                    val hotelMapObjectModel = pair.placemark.getUserData() as? Hotel
                    val placemarkMapObject = pair.placemark
                    val scaledSize = 12 * scaleFactor
                    val price = hotelMapObjectModel?.minPrice
                    // The cache key combines the scaled size and price. At zoom 14 with price 500
                    // the size is 12 × 2.0 = 24.0 and the key is "hotel_24.0_500_24.0_20.0".
                    val latContainsKey = "hotel_" + scaledSize + "_" + (price ?: 0) + "_24.0_20.0"
                    val hotelMapViewModel = IconCache.providers
                    // The icon cache is shared by all placemarks, so one bitmap is drawn per
                    // distinct key and reused after that.
                    var latContainsKey2 = hotelMapViewModel[latContainsKey] as ImageProvider?
                    if (latContainsKey2 == null) {
                        val displayMetrics = Resources.getSystem().getDisplayMetrics()
                        val valueOf = "От ${price ?: 0}₽"
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        // Text size is 8 density-independent pixels, scaled by the system display
                        // density.
                        paint.setTextSize(8 * displayMetrics.density)
                        paint.setColor(Color.WHITE)

                        paint.setTextAlign(Paint.Align.CENTER)
                        val rect = Rect()
                        paint.getTextBounds(valueOf, 0, valueOf.length, rect)
                        val width = rect.width()
                        val height = rect.height()
                        val f = 24.0f
                        // Padding is 24 px on each side horizontally and 24 px in total
                        // vertically. Text 60 px wide and 10 px tall gives a 108 by 34 px bitmap.
                        val createBitmap = Bitmap.createBitmap((2 * f + width).toInt(), (height + f).toInt(), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(createBitmap)
                        val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint2.setColor(Color.BLACK)
                        canvas.drawRoundRect(RectF(0f, 0f, createBitmap.getWidth().toFloat(), createBitmap.getHeight().toFloat()), 20f, 20f, paint2)
                        canvas.drawText(valueOf, createBitmap.getWidth().toFloat() / 2f, (createBitmap.getHeight().toFloat() / 2f) - ((paint.descent() + paint.ascent()) / 2f), paint)
                        val fromBitmap = ImageProvider.fromBitmap(createBitmap)
                        // The new provider is stored before it is used, so later placemarks with
                        // the same key take the cached path.
                        hotelMapViewModel[latContainsKey] = fromBitmap
                        latContainsKey2 = fromBitmap
                    }
                    placemarkMapObject.setIcon(latContainsKey2)
                    // A new tap listener is added on every pass, holding the hotel model and the
                    // controller.
                    placemarkMapObject.addTapListener(MapTapListener(hotelMapObjectModel, controller))
                }
            }

            19 -> {
                (first as MapObjectRenderer).onChange(second as SmallAddress, third as String)
            }

            20 -> {
                // All three values are passed to the static call with no other work.
                io.appmetrica.analytics.impl.L0_2.a(
                    first as io.appmetrica.analytics.impl.L0_2,
                    second as PluginErrorDetails,
                    third as String
                )
            }

            // All three values are passed to the static call with no other work.
            21 -> io.appmetrica.analytics.impl.b0_2.a(first as io.appmetrica.analytics.impl.b0_2, second as Context, third as AppMetricaLibraryAdapterConfig)
            // The context and config in second and third are passed to the object in first.
            22 -> (first as t1_2).b(second as Context, third as AppMetricaConfig)
            23 -> {
                val it = second as ImageProvider
                (first as HotelLabel).labelIcon = it
                (third as ImageCallback).invoke(it)
            }

            24 -> {
                val cameraController = first as FocusController
                val meth = second as Completer
                val event = third as FocusAction
                // An inactive camera fails the completer at once, and no state on the controller
                // changes.
                if (!cameraController.active) {
                    meth.setException(CancelledOperationException("Camera is not active."))
                    return
                }
                // Metering points are mapped against the current zoom crop region.
                val crop = (cameraController.cameraControl.zoomControl.zoomImpl as ZoomRegion).cropRegion()
                // Without a set aspect ratio the ratio is the crop region's own width to height;
                // for example a 4000 × 3000 crop gives 4000/3000.
                val normalizeRational = if (cameraController.aspectRatio != null) {
                    cameraController.aspectRatio!!
                } else {
                    val fullCrop = (cameraController.cameraControl.zoomControl.zoomImpl as ZoomRegion).cropRegion()
                    Rational(
                        fullCrop.width(),
                        fullCrop.height()
                    )
                }
                // Each of AF, AE and AWB uses its own point list, the camera's region limit for
                // that mode (0 when the characteristic is absent) and its own constant as the last
                // argument.
                val aoi = cameraController.toMeteringRectangles(
                    event.afPoints,
                    (cameraController.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?) ?: 0,
                    normalizeRational,
                    crop,
                    1
                )
                val aoi2 = cameraController.toMeteringRectangles(
                    event.aePoints,
                    (cameraController.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?) ?: 0,
                    normalizeRational,
                    crop,
                    2
                )
                val aoi3 = cameraController.toMeteringRectangles(
                    event.awbPoints,
                    (cameraController.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?) ?: 0,
                    normalizeRational,
                    crop,
                    4
                )
                // Setup goes ahead if any of the three lists is non-empty; only when all are empty
                // is the completer failed with IllegalArgumentException.
                if (!aoi.isEmpty() || !aoi2.isEmpty() || !aoi3.isEmpty()) {
                    val previousListener = cameraController.resultListener
                    val hashSet = cameraController.cameraControl.resultCallbacks.listeners as HashSet<Any?>
                    // The old result listener is detached before its completer is cancelled, so
                    // that listener no longer receives results for the new request.
                    hashSet.remove(previousListener)
                    if (cameraController.pendingCompleter != null) {
                        // A focus request still pending is failed with a cancellation naming the
                        // new call, and only then replaced by this request's completer.
                        cameraController.pendingCompleter!!
                            .setException(CancelledOperationException("Cancelled by another startFocusAndMetering()"))
                        cameraController.pendingCompleter = null
                    }
                    (cameraController.cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(null)
                    if (cameraController.autoCancelFuture != null) {
                        cameraController.autoCancelFuture!!.cancel(true)
                        cameraController.autoCancelFuture = null
                    }
                    cameraController.pendingCompleter = meth
                    val meteringRectangleArr3 =
                        aoi.toTypedArray<MeteringRectangle>()
                    val meteringRectangleArr4 =
                        aoi2.toTypedArray<MeteringRectangle>()
                    val meteringRectangleArr5 =
                        aoi3.toTypedArray<MeteringRectangle>()
                    val currentListener = cameraController.resultListener
                    val control = cameraController.cameraControl
                    val hashSet2 = control.resultCallbacks.listeners as HashSet<Any?>
                    // Detaches the current result listener again and cancels any auto-cancel and
                    // timeout tasks still scheduled, so no earlier task fires against the new
                    // request.
                    hashSet2.remove(currentListener)
                    if (cameraController.autoCancelFuture != null) {
                        cameraController.autoCancelFuture!!.cancel(true)
                        cameraController.autoCancelFuture = null
                    }
                    if (cameraController.timeoutFuture != null) {
                        cameraController.timeoutFuture!!.cancel(true)
                        cameraController.timeoutFuture = null
                    }
                    // The rectangle arrays are stored on the controller, replacing those of any
                    // previous request.
                    cameraController.afRectangles = meteringRectangleArr3
                    cameraController.aeRectangles = meteringRectangleArr4
                    cameraController.awbRectangles = meteringRectangleArr5
                    // AF rectangles decide the path: with any, the controller is marked focusing
                    // and not completed and an AF trigger is sent; without any, it is marked
                    // completed with no trigger.
                    val sessionUpdateId = if (meteringRectangleArr3.size > 0) {
                        cameraController.focusing = true
                        cameraController.focusCompleted = false
                        // The session update id is read before the trigger is submitted and is
                        // handed to the result listener below.
                        control.currentSessionUpdateId().also {
                            // The trigger is only submitted while the controller is still active.
                            if (cameraController.active) {
                                // Trigger auto focus once, with the AE mode the camera supports.
                                val builder = CaptureConfigBuilder()
                                builder.templateType = cameraController.templateType
                                builder.useRepeatingSurface = true
                                val options = MutableOptionBundle.create()
                                // The request carries AF_TRIGGER_START, and the AE mode set with
                                // required priority is what the camera supports for AE_MODE_ON.
                                options.insert(CaptureOptions.keyFor(CaptureRequest.CONTROL_AF_TRIGGER), CaptureRequest.CONTROL_AF_TRIGGER_START)
                                options.insertWithPriority(
                                    CaptureOptions.keyFor(CaptureRequest.CONTROL_AE_MODE),
                                    OptionPriority.HIGH_PRIORITY_REQUIRED,
                                    CameraControlImpl.supportedAeMode(cameraController.cameraControl.characteristics, CaptureRequest.CONTROL_AE_MODE_ON)
                                )
                                builder.addImplementationOptions(
                                    CaptureOptions(
                                        1,
                                        OptionBundle.from(options)
                                    )
                                )
                                builder.addCameraCaptureCallback(TriggerCallback())
                                cameraController.cameraControl.submitCaptureRequests(
                                    Collections.singletonList(
                                        builder.build()
                                    )
                                )
                            }
                        }
                    } else {
                        cameraController.focusing = false
                        cameraController.focusCompleted = true
                        control.currentSessionUpdateId()
                    }
                    // The focus state is reset to 0 before the new listener is attached.
                    cameraController.focusState = 0
                    // True only when the camera resolves AF_MODE_AUTO to itself; the listener
                    // receives this flag.
                    val afModeAuto = control.resolveAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO) == CaptureRequest.CONTROL_AF_MODE_AUTO
                    val listener = FocusResultListener(cameraController, afModeAuto, sessionUpdateId)
                    cameraController.resultListener = listener
                    control.addResultListener(listener)
                    // The sequence number is bumped for each accepted request, for example 3 to 4,
                    // and both timeout tasks below carry the new number.
                    val sequence = cameraController.focusSequence + 1
                    cameraController.focusSequence = sequence
                    // A timeout task is always scheduled 5000 ms after setup.
                    cameraController.timeoutFuture = cameraController.scheduler.schedule(
                        FocusTimeoutTask(cameraController, sequence, 0),
                        5000,
                        TimeUnit.MILLISECONDS
                    )
                    val cancelDelay = event.autoCancelDurationMs
                    // Auto-cancel is scheduled only for a positive duration; 0 or less schedules
                    // none.
                    if (cancelDelay > 0) {
                        cameraController.autoCancelFuture = cameraController.scheduler.schedule(
                            FocusTimeoutTask(cameraController, sequence, 1),
                            cancelDelay,
                            TimeUnit.MILLISECONDS
                        )
                    }
                } else {
                    meth.setException(
                        IllegalArgumentException(
                            "None of the specified AF/AE/AWB MeteringPoints is supported on this camera."
                        )
                    )
                }
            }

            25 -> {
                val adapter = first as SessionCallbackAdapter
                // Forwards the session and surface to the wrapped callback's onSurfacePrepared.
                adapter.callback.onSurfacePrepared(
                    second as CameraCaptureSession,
                    third as Surface
                )
            }

            26 -> {
                val webView2 = first as EmojiLoadTask
                val startedit = second as LoadCallback
                val webViewExecutor = third as ThreadPoolExecutor
                try {
                    val fontConfig = FontConfigFactory.create(webView2.context)
                    // A null font config becomes a RuntimeException so it takes the same failure
                    // path as any other error.
                    if (fontConfig == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = fontConfig.loader as FontLoader
                    // The loader's executor is set under the loader's lock, before load starts.
                    synchronized(loader.lock) {
                        loader.executor = webViewExecutor
                    }
                    // On success the executor is passed to the load callback and stays running.
                    fontConfig.loader.load(FontLoadCallback(startedit, webViewExecutor))
                } catch (e: Throwable) {
                    startedit.onFailed(e)
                    webViewExecutor.shutdown()
                }
            }

            27 -> {
                val intent = second as TransportTarget
                val backendName = intent.backendName
                val callback = third as TransportEvent
                val processor = first as EventScheduler
                val logger = EventScheduler.LOGGER
                try {
                    // The backend is looked up by the target's backend name.
                    val backend = processor.backendRegistry.get(backendName)

                    // An unregistered backend name logs a warning, and the event is not scheduled.
                    if (backend == null) {
                        val format =
                            "Transport backend '" + backendName + "' is not registered"
                        logger.warning(format)
                        scheduleCallback?.onSchedule(IllegalArgumentException(format))
                    } else {
                        // The event is decorated by the backend, then queued through a task of
                        // type 7 that runs inside the store's critical section.
                        val decorated = (backend as DefaultBackend).decorate(callback)
                        (processor.guard as EventStore).runCriticalSection(
                            QueuedTask(processor, intent, decorated, 7)
                        )
                        // Success is reported only after the critical section returns; when no
                        // callback was given, no outcome is reported.
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Scheduling errors are logged and passed to the callback, not rethrown.
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback?.onSchedule(e)
                }
            }

            else -> {
                // Every code outside 0 to 27 lands here: it logs the listener and monitor, then
                // removes the pending request from the monitor's set.
                val listener = first as RequestMonitor
                val status = second as RequestListener
                val request = third as PendingResult
                Log.d("RequestMonitor", "RequestListener $status done $listener")
                listener.pendingRequests.remove(request)
            }
        }
    }
}
