/*
 * Packs many unrelated jobs into one Runnable whose kind selects the branch in run, with arg,
 * source and extra carrying that job's inputs, cast back in each branch. Several branches just
 * forward stored values to a listener or callback, so posting an instance delivers that call later
 * on the handler's thread. Kinds 4 and 5 form a pipeline: kind 4 decodes or downloads and scales
 * icon bitmaps, then posts a kind 5 instance to the main handler, which applies them only if the
 * request id still matches.
 */
package app.tasks2

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import app.map.CaptureCallback
import app.map.model.PromoCar
import app.map3.IconCache2
import app.map3.IconData
import app.map3.MarkerLayer
import app.map3.PremiumPinsManager
import app.outcomes.TaskResult
import app.results.ActivityResultHolder
import app.session.SessionListener
import app.tasks.TaskEvent
import app.tasks.TaskListener
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref

class DispatchTask : Runnable {
    @JvmField val kind: Int
    @JvmField val arg: Int
    @JvmField val source: Any?
    @JvmField val extra: Any?

    constructor(type: Int, o: PremiumPinsManager, bitmaps: HashMap<String, Bitmap>) {
        kind = 5
        arg = type
        source = o
        extra = bitmaps
    }

    constructor(source: Any?, arg: Int, extra: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.arg = arg
        this.extra = extra
    }

    constructor(source: Any?, extra: Any?, arg: Int, kind: Int) {
        this.kind = kind
        this.source = source
        this.extra = extra
        this.arg = arg
    }

    override fun run() {
        when (kind) {
            0 -> {
                // The copy-on-write set iterates over a snapshot, so changes made during the loop
                // do not disturb it; released segments are skipped and an arg of -1 adds no flag.
                for (segment in source as CopyOnWriteArraySet<RouteSegment>) {
                    if (!segment.released) {
                        if (arg != -1) {
                            segment.flags.add(arg)
                        }
                        segment.pending = true
                        (extra as SegmentEvent).invoke(segment.listener)
                    }
                }
            }
            1 -> {
                val c = source as C.l0_2
                val callback = c.c as SessionListener
                val activity = arg
                val buffer = extra as Serializable
                // Forwards arg and the Serializable to the listener held in the c member of
                // source.
                callback.deliver(activity, buffer)
            }
            2 -> {
                val bundle = extra as ActivityResultHolder
                val value = bundle.value
                val registry = source as d.m_2
                // arg selects the key in a; with no entry in e or no callback in it, the key
                // leaves g and the value is stored in f; otherwise onActivityResult runs only if
                // removing the key from d succeeds, so a repeated result is not delivered twice.
                val key = registry.a[arg] as String?
                if (key != null) {
                    val info = registry.e[key] as f.e_2?
                    if (info?.a == null) {
                        registry.g.remove(key)
                        registry.f[key] = value
                    } else {
                        val receiver = info.a as ActivityResultCallback<Any?>
                        if (registry.d.remove(key)) {
                            receiver.onActivityResult(value)
                        }
                    }
                }
            }
            3 -> {
                // Builds an intent carrying the send exception and hands it to dispatchResult for
                // request code arg with result code 0.
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra(
                        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        extra as IntentSender.SendIntentException
                    )
                (source as d.m_2).dispatchResult(arg, 0, intent)
            }
            4 -> {
                val icons = source as List<IconData>
                val myReq = arg
                val mgr = extra as PremiumPinsManager
                val out = HashMap<String, Bitmap>()
                for (d in icons) {
                    // Once requestId no longer equals the id this batch started with, the run
                    // returns and nothing is posted.
                    if (myReq != mgr.requestId) return
                    var bmp: Bitmap? = null
                    if (!d.data.isNullOrEmpty()) {
                        try {
                            val b = Base64.decode(d.data, Base64.DEFAULT)
                            bmp = BitmapFactory.decodeByteArray(b, 0, b.size)
                        } catch (e: Exception) {
                            Log.w("PremiumPinsManager", "b64 decode failed for " + d.id + ": " + e.message)
                        }
                    } else if (!d.url.isNullOrEmpty()) {
                        val ref = Ref.ObjectRef<Any?>()
                        ref.element = IconCache2.loadCachedBitmap(d.url)
                        if (ref.element == null) {
                            IconCache2.fetchBitmap(d.url) { CaptureCallback(12, ref).invoke(it) }
                        }
                        // wait for the download to reach the cache
                        for (i in 0 until 20) {
                            if (ref.element != null) break
                            if (myReq != mgr.requestId) break
                            Thread.sleep(250L)
                            ref.element = IconCache2.loadCachedBitmap(d.url)
                        }
                        bmp = ref.element as Bitmap?
                    }
                    if (bmp == null) {
                        Log.w("PremiumPinsManager", "no bitmap for icon " + d.id + " — pins of it skipped")
                        continue
                    }
                    val dm = mgr.context.resources.displayMetrics
                    // Sizes convert from dp to pixels with a floor of 1 px; at density 2.0 a 24 dp
                    // icon becomes 48 px, and the bitmap is rescaled only when its size differs.
                    val wPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d.widthDp.toFloat(), dm).toInt().coerceAtLeast(1)
                    val hPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d.heightDp.toFloat(), dm).toInt().coerceAtLeast(1)
                    if (bmp.width != wPx || bmp.height != hPx) {
                        bmp = Bitmap.createScaledBitmap(bmp, wPx, hPx, true)
                    }
                    out[d.id] = bmp
                }
                mgr.mainHandler.post(DispatchTask(myReq, mgr, out))
            }
            5 -> {
                val reqId = arg
                val mgr = source as PremiumPinsManager
                val out = extra as HashMap<String, Bitmap>
                // Results from a superseded request are dropped; otherwise the bitmaps merge into
                // the map, the level is recomputed from the current camera zoom, and rendering
                // runs unless suppressed.
                if (reqId == mgr.requestId) {
                    mgr.bitmapsById.putAll(out)
                    mgr.currentLevel = mgr.levelForZoom(mgr.mapView.mapWindow.map.cameraPosition.zoom.toDouble())
                    Log.d("PremiumPinsManager", "bitmaps ready=" + out.size + " level=" + mgr.currentLevel + " suppressed=" + mgr.suppressed)
                    if (!mgr.suppressed) mgr.renderLevel()
                }
            }
            6 -> {
                val layer = source as MarkerLayer
                val marker = layer.markers[arg] as PromoCar?
                if (marker != null) {
                    val mapMessage = extra as Map<*, *>
                    // Example: coords [55.7, 37.6] with course 90 gives lat 55.7, lng 37.6, course
                    // 90.0 and speed null; a missing marker, fewer than two coords or a non-number
                    // coordinate ends the branch with no change.
                    val coords = mapMessage["coords"] as? List<*>
                    if (coords != null && coords.size >= 2) {
                        val lat = (coords[0] as? Number)?.toDouble() ?: return
                        val lng = (coords[1] as? Number)?.toDouble() ?: return
                        val course = (mapMessage["course"] as? Number)?.toDouble()
                        val speed = (mapMessage["speed"] as? Number)?.toDouble()
                        marker.updatePosition(lat, lng, course, speed)
                        // A marker outside the viewport is detached by promoId instead of moved.
                        if (layer.isInViewport(marker)) layer.moveMarker(marker)
                        else layer.detachMarker(marker.promoId)
                    }
                }
            }
            7 -> {
                val listener = source as r.p_2
                val p = arg
                val b = extra as Bundle
                // Kinds 7, 8 and 9 only forward arg and the stored object to the matching listener
                // method.
                listener.onGreatestScrollPercentageIncreased(p, b)
            }
            8 -> {
                val result = extra as TaskResult
                val listener = source as TaskListener
                listener.onTaskResult(arg, result)
            }
            9 -> {
                val event = extra as TaskEvent
                val listener = source as TaskListener
                listener.onTaskEvent(arg, event)
            }
            10 -> {
                val control = source as v.p0_2
                val listCallback = extra as Z.h_2?
                val state = arg
                // With d false the callback's b gets an IllegalStateException; with f false a(0)
                // runs first; otherwise i is set from state being non-zero, state goes to n and a,
                // and any callback already in h gets b before the new one replaces it.
                if (!control.d) {
                    listCallback?.b(IllegalStateException("No flash unit"))
                } else if (!control.f) {
                    control.a(0)
                    listCallback?.b(C.n_2("Camera is not active."))
                } else {
                    val controller = control.a
                    control.i = state != 0
                    controller.n(state)
                    control.a(state)
                    val pendingCallback = control.h
                    pendingCallback?.b(C.n_2("There is a new enableTorch being set"))
                    control.h = listCallback
                }
            }
            11 -> {
                val callback = (source as v.k_2).b as CameraCaptureSession.CaptureCallback
                val session = extra as CameraCaptureSession
                val frame = arg
                // arg serves as the sequence id passed to onCaptureSequenceAborted.
                callback.onCaptureSequenceAborted(session, frame)
            }
            else -> {
                val callback = (source as v.t_2).b as CameraDevice.StateCallback
                val device = extra as CameraDevice
                val error = arg
                callback.onError(device, error)
            }
        }
    }
}
