/*
 * Runs one small task chosen by taskType against a single target object, which each branch casts
 * to the type it expects; a mismatched target throws ClassCastException. Most branches hand off to
 * a method on that target. The others hold their own logic: a countdown that fires once it reaches
 * zero, a lock-guarded release of pooled resources, persisting a queue to SharedPreferences,
 * recreating an Activity by API-level-dependent means, and extrapolating a navigation marker
 * between position fixes. Branches that touch shared collections or counters lock the target's own
 * lock or queue, so they stay consistent with other code that uses the same lock.
 */
package R

import flushing.PendingFlusher
import layers.LayerFactory
import fallbacks.FallbackRunnable
import maps.MapHost
import markers.StopMarker
import resources.ExchangePoolKey
import resources.ResourceHolder
import resources.ResourcePool
import signals.TimedSignal
import listeners.TapListenerAdapter
import android.app.Activity
import android.content.SharedPreferences
import android.hardware.camera2.CameraDevice
import android.os.Build
import android.os.HandlerThread
import android.util.Log
import callbacks.CallbackRunnable
import app.nav.NavigatorBridge
import app.nav.RouteNavigator
import app.ui.FullyDrawnExecutor
import ui.ViewRefresher
import recreation.LifecycleCallback
import recreation.RecreateHelper
import frames.FrameProcessor
import app.bridge.ChannelHandler
import camera.CameraState
import camera.IconSize
import camera.PinRange
import fonts.FontCallback
import surfaces.ImageCounter
import surfaces.OutputSurfaceHandler
import surfaces.VsyncCallback
import logging.CameraStateLogger
import to.chargers.MainActivity
import androidx.lifecycle.J_2
import androidx.lifecycle.X_2
import androidx.lifecycle.n_2
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadJob
import io.appmetrica.analytics.impl.d2_2
import io.appmetrica.analytics.impl.e_2
import io.appmetrica.analytics.impl.t1_2
import io.appmetrica.analytics.impl.y0_2
import io.flutter.plugin.platform.r_2
import java.util.ArrayDeque
import java.util.HashSet

class TaskRunnable(
    val taskType: Int,
    val target: Any?,
) : Runnable {

    // Writes all queued strings, each followed by the separator, under the stored key.
    private fun persistJoinedStrings() {
        val factory = target as LayerFactory
        val queue = factory.store as ArrayDeque<String>
        synchronized(queue) {
            // The lock on the queue is held for the whole build-and-commit, so entries added
            // meanwhile can neither break the iteration nor be missed from the saved string.
            val editor = (factory.preferences as SharedPreferences).edit()
            val key = factory.key as String
            // With a queue of "a", "b" and the separator ",", the stored value is "a,b," and it
            // keeps its trailing separator. An empty queue stores the empty string.
            val builder = StringBuilder()
            for (s in queue) {
                builder.append(s)
                builder.append(factory.separator as String)
            }
            // commit() writes synchronously and blocks this thread until the preferences are
            // saved.
            editor.putString(key, builder.toString()).commit()
        }
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val factory = target as LayerFactory
                // A null store means there is nothing to stop, so the task returns quietly.
                val mapHost = factory.store as MapHost? ?: return
                for (marker in mapHost.values as Collection<StopMarker>) {
                    marker.stop()
                }
            }

            1         -> (target as PendingFlusher).flush()

            2         -> {
                val holder = target as ResourceHolder
                holder.prepare()
                val useHoldersRequest = holder.pool as ResourcePool
                val selectedKeys = holder.pendingKeys as HashSet<ExchangePoolKey>?
                synchronized(useHoldersRequest.lock) {
                    // A null pendingKeys set means every entry in the pool is released; otherwise
                    // only the selected keys are released.
                    val holders = if (selectedKeys == null) useHoldersRequest.entries.keys else selectedKeys
                    for (key in holders) {
                        // Selected keys may already be gone from the pool, so missing ones are
                        // skipped instead of passing null to release.
                        if (!useHoldersRequest.entries.containsKey(key)) continue
                        useHoldersRequest.release(useHoldersRequest.entries[key]!!)
                    }
                }
            }

            3     -> {
                val signal = target as TimedSignal
                synchronized(signal.lock) {
                    if (signal.cancelled) return
                    // The counter is decremented on every run. For example, remaining 2 gives 1
                    // and the task returns; the next run gives 0 and fires; a further run gives -1
                    // and stores an IllegalStateException. A cancelled signal is left untouched.
                    if (--signal.remaining > 0L) return
                    if (signal.remaining < 0L) {
                        val e = IllegalStateException()
                        synchronized(signal.lock) { signal.pendingError = e }
                    } else {
                        signal.fire()
                    }
                }
            }

            4        -> persistJoinedStrings()

            5         -> {
                val adapter = target as TapListenerAdapter
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + adapter.intent.action + " finishing.")
                // trySetResult does not throw if the task was already completed elsewhere, so this
                // timeout path can race with normal completion.
                adapter.completionSource.trySetResult(null)
                return
            }

            6             -> (target as HandlerThread).quit()

            7           -> {
                val owner = target as J_2
                if (owner.b == 0) {
                    owner.c = true
                    owner.f.e(n_2.ON_PAUSE)
                }
                // This check reads the flag the first branch may have just set, so both ON_PAUSE
                // and ON_STOP can be dispatched in a single run.
                if (owner.a == 0 && owner.c) {
                    owner.f.e(n_2.ON_STOP)
                    owner.d = true
                }
            }

            8    -> {
                val activity = target as Activity
                // A finishing activity is not recreated, since it is already going away.
                if (activity.isFinishing) {
                    return
                }
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 28) {
                    activity.recreate()
                    return
                }
                // API 26 and 27 relaunch through the reflected method instead of Activity.recreate()
                val alwaysUseLegacy = sdkInt == 26 || sdkInt == 27
                val invokeMethod = RecreateHelper.invokeMethod
                // The reflective path is taken only when a field can be read and, on API 26 or 27,
                // only when the reflected method also exists. Otherwise the code falls through to
                // a plain recreate().
                if ((!alwaysUseLegacy || invokeMethod != null) &&
                    (RecreateHelper.primaryField != null || RecreateHelper.fallbackField != null)
                ) {
                    try {
                        val guard = RecreateHelper.activityTokenField.get(activity)
                        if (guard != null) {
                            val manager = RecreateHelper.holderField.get(activity)
                            if (manager != null) {
                                val application = activity.application
                                val callback = LifecycleCallback(activity)
                                application.registerActivityLifecycleCallbacks(callback)
                                val handler = RecreateHelper.handler
                                // The lifecycle callback is registered and CallbackRunnable is
                                // posted before the relaunch starts, so they run in order on the
                                // helper's handler.
                                handler.post(CallbackRunnable(7, callback, guard))
                                try {
                                    if (alwaysUseLegacy) {
                                        invokeMethod!!.invoke(manager, guard, null, null, 0, false, null, null, false, false)
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    // FallbackRunnable is posted in finally, so it is queued even
                                    // when the invoke or recreate throws.
                                    handler.post(FallbackRunnable(8, application, callback))
                                }
                                return
                            }
                        }
                    } catch (e: Throwable) {
                    }
                }
                activity.recreate()
            }

            9 -> (target as FrameProcessor).process()

            10         -> BackgroundDownloadJob.a(target as BackgroundDownloadInitializer)

            11         -> {
                val executor = target as FullyDrawnExecutor
                val pending = executor.pendingRunnable
                // If run() throws, pendingRunnable stays set and the task can be retried. It is
                // cleared only after a successful run.
                if (pending != null) {
                    pending.run()
                    executor.pendingRunnable = null
                }
            }

            12         -> ViewRefresher.refresh(target as ViewRefresher)

            13             -> {
                (target as FontCallback).javaClass
            }

            14 -> {
                val bridge = target as NavigatorBridge
                val pendingValue = bridge.pendingValue ?: return
                // The pending value is cleared before sending, so a value set during sendEvent is
                // kept for the next run instead of being overwritten with null.
                bridge.pendingValue = null
                bridge.lastEventTime = System.currentTimeMillis()
                bridge.sendEvent(pendingValue as Map<String, Any?>)
            }

            15 -> {
                val navigator = target as RouteNavigator
                if (navigator.isActive) {
                    val placemark = navigator.positionMarker
                    // Extrapolation happens only for an active navigator with a valid marker and a
                    // speed above zero; a stopped or reversing speed leaves the marker where it
                    // is.
                    if (placemark != null && placemark.isValid && !(navigator.speedKph <= 0.0)) {
                        // Within 3000 ms of the last fix the marker keeps being
                        // extrapolated. After that, the scheduled refresh is cancelled and
                        // extrapolation stops.
                        if (System.currentTimeMillis() - navigator.lastUpdateAt < 3000L) {
                            val geometry = placemark.geometry
                            // Worked example: a speedKph of 36.0 gives a step of 10.0.
                            val step = 1000.0 * navigator.speedKph / 3600.0
                            val next = navigator.destinationPoint(geometry, navigator.displayedBearing, step)
                            val prevBearing = navigator.displayedBearing
                            // The marker is animated over a 1.0 duration from the displayed
                            // bearing toward the current bearing, and the camera follows the same
                            // point. scheduleRefresh then re-arms the next extrapolation step.
                            navigator.animatePlacemark(placemark, next, 1.0, prevBearing, prevBearing, navigator.bearing)
                            navigator.moveCamera(next, navigator.bearing, 1.0)
                            navigator.scheduleRefresh(1.0)
                        } else {
                            // This cancels any queued refresh and snaps the displayed bearing to
                            // the current one, so the next fix starts without leftover rotation.
                            navigator.pendingRefresh?.let { navigator.handler.removeCallbacks(it) }
                            navigator.pendingRefresh = null
                            navigator.updateMarkerDirection(navigator.bearing)
                            navigator.displayedBearing = navigator.bearing
                        }
                    }
                }
            }

            16             -> (target as ChannelHandler).invoke()

            17             -> d2_2.a(target as d2_2)

            18             -> (target as e_2).a()

            19          -> (target as t1_2).e()

            20 -> {
                t1_2.a(target as Array<Any?>)
            }

            21          -> (target as y0_2).o()

            22         -> (target as r_2).f(false)

            23 -> {
                val mainActivity = target as MainActivity
                try {
                    // Any exception from invalidate or requestLayout, for example when the window
                    // is not yet attached, is swallowed so the posted task cannot crash.
                    mainActivity.window.decorView.invalidate()
                    mainActivity.window.decorView.requestLayout()
                } catch (e: Exception) {
                }
            }

            24        -> {
                val surfaceHandler = target as OutputSurfaceHandler
                surfaceHandler.releaser.release()
            }

            25 -> {
                (target as ImageCounter).pendingCount--
            }

            26 -> {
                val vsyncCallback = target as VsyncCallback
                // The callback posts itself again each time, so it keeps running on every vsync
                // until something else stops it.
                vsyncCallback.choreographer.postVsyncCallback(vsyncCallback)
            }

            27 -> {
                (target as CameraDevice).close()
            }

            28                         -> {
                val reopenTask = target as X_2
                if (reopenTask.b) {
                    return
                }
                val pin = reopenTask.d as PinRange
                val state = pin.stateHolder.state
                CameraStateLogger.log(
                    null,
                    state == CameraState.REOPENING || state == CameraState.REOPENING_QUIRK,
                )
                // When the pin is ready, the camera is reopened; otherwise it is closed. Both
                // calls pass true.
                if (pin.isReady()) {
                    pin.stateHolder.reopen(true)
                } else {
                    pin.stateHolder.closeCamera(true)
                }
            }

            else     -> {
                val iconSize = target as IconSize
                synchronized(iconSize.lock) {
                    if (!iconSize.pending.isEmpty()) {
                        try {
                            iconSize.applyAll(iconSize.pending)
                        } finally {
                            // The pending list is cleared in finally, so a throwing applyAll still
                            // drops the batch instead of applying it again on the next run.
                            iconSize.pending.clear()
                        }
                    }
                }
            }
        }
    }
}
