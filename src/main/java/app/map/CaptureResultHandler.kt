/*
 * Handles two kinds of completion. Kind 0 filters a detector's barcode list for one camera frame
 * and hands the barcodes that pass to the scanner's callback. Any other kind stores one loaded
 * marker bitmap in the cache and counts down a shared pending counter. The constructor slots hold
 * different types per kind, so processor, request, pending and onComplete must match what the
 * branch casts them to. In kind 0, each path either closes the frame itself or passes it on to
 * BitmapCompressJob.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.Rect
import barcode.Barcode
import callbacks.CompletionAction
import camera.ImageFrame
import kotlin.math.roundToInt
import camerainternal.CameraDescriptorImpl
import input.InputImage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mapping.BarcodeMapper
import markers.MarkerImageLoader
import scanning.ScanMode

class CaptureResultHandler(
    @JvmField val processor: Any?,
    @JvmField val request: Any?,
    @JvmField val pending: Any?,
    @JvmField val onComplete: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any {
    override fun invoke(o: Any?): Any = when (kind) {
        0 -> handleFrames(o as List<*>)
        else -> {
            // Runs once per requested marker image, and the completion action fires when the
            // counter reaches zero. With three requests it runs after the third callback, whether
            // or not any bitmap was null.
            val bitmap = o as Bitmap?
            if (bitmap != null) {
                (processor as MarkerImageLoader).bitmapCache.put(request as String, bitmap)
            }
            val counter = pending as Ref.IntRef
            if (--counter.element == 0) {
                (onComplete as CompletionAction).invoke()
            }
            Unit
        }
    }

    private fun handleFrames(barcodes: List<*>) {
        val scanner = processor as BarcodeScanner
        val frame = request as ImageFrame
        // In no-duplicates mode the sorted raw values act as a fingerprint. A frame with the same
        // set as the last one is closed and dropped, and an empty set never replaces the stored
        // one.
        if (scanner.scanMode == ScanMode.NO_DUPLICATES) {
            val rawValues = ArrayList<String>()
            for (item in barcodes) {
                val rawValue = (item as Barcode).delegate.rawValue()
                if (rawValue != null) {
                    rawValues.add(rawValue)
                }
            }
            val current = rawValues.sorted()
            if (current == scanner.lastScanned) {
                frame.close()
                return
            }
            if (!current.isEmpty()) {
                scanner.lastScanned = current
            }
        }

        // Without a scan window every barcode is kept; otherwise all corner points must lie inside it.
        val results = ArrayList<Any?>()
        barcodeLoop@ for (item in barcodes) {
            val barcode = item as Barcode
            val scanWindow = scanner.scanWindow
            if (scanWindow == null) {
                results.add(BarcodeMapper.toMap(barcode))
                continue
            }
            // A barcode without corner points, or a frame whose rotation read throws, cannot be
            // placed and is skipped.
            val cornerPoints = barcode.cornerPoints ?: continue
            val rotationDegrees = try {
                frame.imageInfo.rotationDegrees()
            } catch (e: IllegalArgumentException) {
                continue
            }
            val frameWidth = frame.width
            var verticalExtent = frame.height
            // Width and height trade places when the frame is rotated by a quarter turn.
            val horizontalExtent = if (rotationDegrees % 180 == 0) frameWidth else verticalExtent
            try {
                if (rotationDegrees % 180 != 0) {
                    verticalExtent = frameWidth
                }
                val width = horizontalExtent.toFloat()
                val height = verticalExtent.toFloat()
                // Window entries are fractions of the rotated frame. With [0.25, 0.25, 0.75, 0.75]
                // on a 640x480 frame rotated 90 degrees, the extents are 480 by 640 and the rect
                // is (120, 160, 360, 480).
                val left = ((scanWindow[0] as Number).toFloat() * width).roundToInt()
                val top = ((scanWindow[1] as Number).toFloat() * height).roundToInt()
                val right = ((scanWindow[2] as Number).toFloat() * width).roundToInt()
                val bottom = ((scanWindow[3] as Number).toFloat() * height).roundToInt()
                val scanRect = Rect(left, top, right, bottom)
                for (point in cornerPoints) {
                    if (!scanRect.contains(point.x, point.y)) {
                        // A single corner outside the rect drops the whole barcode.
                        continue@barcodeLoop
                    }
                }
            } catch (e: IllegalArgumentException) {
                continue
            }
            results.add(BarcodeMapper.toMap(barcode))
        }

        if (results.isEmpty()) {
            frame.close()
        } else {
            val descriptor = scanner.camera?.descriptor()
            val sensorRotation = if (descriptor != null) {
                (descriptor as CameraDescriptorImpl).sensorRotationDegrees()
            } else {
                0
            }
            // A sensor turned by 90 or 270 degrees reports the input image's width and height
            // swapped, so 640x480 becomes 480x640.
            val upright = sensorRotation % 180 == 0
            val bitmapRef = onComplete as Ref.ObjectRef<Bitmap?>

            // Without image return, the callback gets the results and the image size, the inverted
            // bitmap (if any) is recycled and the frame is closed. With image return, the work
            // moves to BitmapCompressJob on the IO dispatcher.
            if (!scanner.returnImage) {
                val inputImage = pending as InputImage
                val width = if (upright) inputImage.width else inputImage.height
                val height = if (upright) inputImage.height else inputImage.width
                scanner.barcodeCallback.onBarcodes(results, null, width, height)
                (bitmapRef.element as Bitmap?)?.recycle()
                frame.close()
                return
            }

            CoroutineScope(Dispatchers.IO).launch(
                block = BitmapCompressJob(bitmapRef, frame, scanner, results, null) as suspend CoroutineScope.() -> Unit
            )
        }
    }
}
