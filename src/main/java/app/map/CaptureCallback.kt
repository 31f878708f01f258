/*
 * Adapts one-argument callbacks for the scanner, map and camera code into a single function
 * object. The kind, fixed at construction, picks both the branch that runs on the argument and the
 * type that target is cast to. Kind 0 rewrites the analysis use case's target rotation and
 * resolution, then refreshes its current config. Other kinds forward a value to an EventCallback,
 * complete a future, apply a map style, post a marker image, compare item ids, or store or post a
 * bitmap. Each kind must be paired with a target of the matching type, or the cast throws
 * ClassCastException.
 */
package app.map

import android.graphics.Bitmap
import android.util.Size
import barcode.Barcode
import callbacks.DeferredAction
import camera.CameraTask
import camera.ConfigBuilder
import camera.ZoomState
import camerainternal.ImageOutputConfig
import com.yandex.runtime.image.ImageProvider
import futures.TransformFuture
import items.BaseMapItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mapping.BarcodeMapper
import app.bridge.YandexMapView
import app.nav.RouteNavigator
import app.bridge.MainThreadTask
import app.bridge.YandexMapBridge
import styles.StyleModel
import util.RotationUtil

class CaptureCallback(@JvmField val kind: Int, @JvmField val target: Any?) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> {
            // The argument is the new target rotation. A -1 read back from the configs below means
            // no rotation is set, and that case always counts as a change.
            val position = o as Int
            val markerAnimator = (target as BarcodeScanner).analysisUseCase
            if (markerAnimator != null) {
                val currentRotation = (markerAnimator.currentConfig as ImageOutputConfig).targetRotation(-1)
                // Nothing is rebuilt when the current config already holds this rotation.
                if (currentRotation == -1 || currentRotation != position) {
                    val description = markerAnimator.createBuilder(markerAnimator.useCaseConfig) as ConfigBuilder
                    val config = description.buildConfig() as ImageOutputConfig
                    val configRotation = config.targetRotation(-1)
                    if (configRotation == -1 || configRotation != position) {
                        val propertyValuesHolder = description.mutableConfig
                        // Builder kinds 0 and 1 only take the target rotation; any other kind also
                        // records it as the app target rotation.
                        when (description.kind) {
                            0, 1 -> propertyValuesHolder.insert(ImageOutputConfig.TARGET_ROTATION, position)
                            else -> {
                                propertyValuesHolder.insert(ImageOutputConfig.TARGET_ROTATION, position)
                                propertyValuesHolder.insert(ImageOutputConfig.APP_TARGET_ROTATION, position)
                            }
                        }
                    }
                    // Only a change between two set rotations can need a resolution swap, so an
                    // unset old or new value skips this block.
                    if (configRotation != -1 && position != -1 && configRotation != position) {
                        val configDegrees = RotationUtil.toDegrees(configRotation)
                        // A quarter turn swaps the width and height of the target resolution.
                        if (Math.abs(RotationUtil.toDegrees(position) - configDegrees) % 180 == 90) {
                            // For example, going from 0 to 90 degrees gives |90 - 0| % 180 = 90,
                            // so 1920x1080 becomes 1080x1920. Going from 90 to 270 gives 180 % 180
                            // = 0, so the size is kept.
                            val size = config.retrieve(ImageOutputConfig.TARGET_RESOLUTION, null) as Size?
                            if (size != null) {
                                description.mutableConfig.insert(
                                    ImageOutputConfig.TARGET_RESOLUTION,
                                    Size(size.height, size.width)
                                )
                            }
                        }
                    }
                    // The builder output becomes the stored use case config. The current config is
                    // then derived from it, merged with the camera info and the extended and
                    // camera configs when a camera is bound. notifyUpdated runs only after both
                    // are set.
                    markerAnimator.useCaseConfig = description.buildConfig()
                    val boundCamera = markerAnimator.boundCamera()
                    if (boundCamera == null) {
                        markerAnimator.currentConfig = markerAnimator.useCaseConfig
                    } else {
                        markerAnimator.currentConfig = markerAnimator.mergeConfigs(
                            boundCamera.info(),
                            markerAnimator.extendedConfig,
                            markerAnimator.cameraConfig
                        )
                    }
                    markerAnimator.notifyUpdated()
                }
            }
            Unit
        }
        1 -> {
            val value = o as Int
            (target as EventCallback).invoke(value)
            Unit
        }
        2 -> {
            val value = (o as ZoomState).zoomRatio().toDouble()
            (target as EventCallback).invoke(value)
            Unit
        }
        3 -> {
            val files = o as List<*>
            val result = files.map { file -> BarcodeMapper.toMap(file as Barcode) }
            (target as EventCallback).invoke(result)
            Unit
        }
        4 -> (target as DeferredAction).invoke()
        5 -> {
            val result = target as TransformFuture
            // The delegate must be non-null; otherwise the !! throws NullPointerException before
            // complete runs.
            result.delegate!!
            result.complete(o)
            Unit
        }
        6 -> (target as CameraTask).result
        7 -> {
            val data = o as Map<*, *>
            val bridge = target as YandexMapBridge
            bridge.onMarkerTap(data, "premium_pin")
            Unit
        }
        8 -> {
            val styleModel = o as StyleModel
            val yandexMapView = target as YandexMapView
            yandexMapView.mapView.map.setMapStyle(styleModel.style.value())
        }
        9 -> {
            // A failed load hands in null and leaves the marker as it is.
            val image = o as? ImageProvider
            val navigator = target as RouteNavigator
            if (image != null) navigator.runOnMainThread(MainThreadTask(2, navigator, image))
            Unit
        }
        10 -> {
            val trigger = o as BaseMapItem
            // Returns true only when both items share an id, so this kind works as a match
            // predicate.
            trigger.id == (target as BaseMapItem).id
        }
        11 -> {
            // The wrapped function runs on the main dispatcher, so the bitmap arrives there
            // asynchronously and this call returns Unit at once.
            val bitmap = o as Bitmap?
            @Suppress("UNCHECKED_CAST")
            CoroutineScope(Dispatchers.Main).launch(
                block = { (target as (Any?) -> Any?).invoke(bitmap) }
            )
            Unit
        }
        12 -> {
            // A null bitmap leaves any earlier value in the reference unchanged.
            val bitmap = o as Bitmap?
            if (bitmap != null) {
                @Suppress("UNCHECKED_CAST")
                (target as Ref.ObjectRef<Any?>).element = bitmap
            }
            Unit
        }
        else -> if (o === target) "(this Collection)" else o.toString()
    }
}
