/*
 * Wraps one of several small actions, chosen by kind, as a no-argument function that can be posted
 * to the main thread or stored as a callback. Kinds 0 and 1 answer a pending method-channel call,
 * and 2 and 3 update a RouteNavigator's marker icon or camera. Kind 4 counts down a shared
 * counter, and other kinds check stream use cases. Only those other kinds return a Boolean; the
 * rest return Unit.
 */
package app.bridge

import I.N0_2
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import com.yandex.mapkit.geometry.Point
import com.yandex.runtime.image.ImageProvider
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import app.nav.parseMode
import app.nav.RouteNavigator
import customtabs.i0_2

/** Small deferred tasks; [kind] selects what is done with [argument] and [target]. */
class MainThreadTask(
    val kind: Int,
    val argument: Any?,
    val target: Any?,
) : () -> Any {

    /**
     * Builds a kind 1 task that answers result with the given size.
     */
    constructor(result: MethodChannel.Result, size: Long?) : this(1, size, result)


    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // Emits the region list first, then answers null; answering a result that was
                // already answered throws, and that is ignored.
                val result = target as MethodChannel.Result
                (argument as OfflineCachePlugin).emitRegionsUpdate()
                try {
                    result.success(null)
                } catch (t: Throwable) {
                    // the result may already have been answered
                }
            }

            1 -> // answers with the given value, 0 when absent
            {
                val result = target as MethodChannel.Result
                val size = argument as Long?
                try {
                    result.success(size ?: 0L)
                } catch (t: Throwable) {
                    // the result may already have been answered
                }
            }

            2 -> {
                val controller = argument as RouteNavigator
                // Unless the navigator is active and its marker is valid, the task does nothing
                // and the icon is dropped.
                if (controller.isActive) {
                    val marker = controller.positionMarker
                    if (marker != null && marker.isValid) {
                        val icon =
                            target as ImageProvider
                        controller.markerIcon = icon
                        controller.updateMarkerDirection(
                            controller.displayedBearing
                        )
                    }
                }
            }

            3 -> {
                val navigator = argument as RouteNavigator

                // The mode is stored even while inactive; the camera moves only while active, to
                // the marker or, with no marker, to the current coordinates.
                navigator.cameraMode = parseMode(target as String)
                if (navigator.isActive) {
                    val pos = navigator.positionMarker?.geometry
                        ?: Point(navigator.currentLat, navigator.currentLng)
                    navigator.moveCamera(pos, navigator.bearing, 0.4)
                }
            }

            4 -> {
                // runs the callback once the counter drops to zero
                val remaining = argument as Ref.IntRef
                // Fires only when this decrement lands on exactly zero: a counter of 3 triggers on
                // the third run, and later runs go negative without firing.
                remaining.element -= 1
                if (remaining.element == 0) (target as () -> Unit).invoke()
            }

            else -> {
                // true when every configuration's stream use case is reported by the camera
                val list = target as List<*>
                val combination = argument as i0_2
                val characteristics = combination.m

                // Below API 33, or when the lookup gives null or an empty array, the result is
                // false.
                if (Build.VERSION.SDK_INT >= 33) {
                    val arr = characteristics.a(
                        CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES
                    ) as LongArray?
                    if (arr != null && arr.isNotEmpty()) {
                        // Example: use cases {1, 3} with configurations yielding 1 and 3 give
                        // true; one yielding 2 gives false; an empty configuration list gives
                        // true.
                        val availableSet = HashSet<Long>()
                        for (useCase in arr) {
                            availableSet.add(useCase)
                        }

                        for (cfg in list) {
                            if (!availableSet.contains((cfg as N0_2).c.a())) return false
                        }
                        return true
                    }
                }
                return false
            }
        }
        return Unit
    }


}
