/*
 * Receives camera frames, turns each into an InputImage and sends it to the scanner's barcode
 * detector. In normal mode, the scanInProgress flag drops frames that arrive while one is being
 * scanned, and a ScannerRunnable is posted after scanTimeout. On success, the detector reaches a
 * kind 0 CaptureResultHandler on the main thread through CallbackAdapter, which carries the frame,
 * input image and bitmap reference. On failure, a new listener's onFailure passes the message to
 * errorCallback.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import camera.CallbackAdapter
import camera.FrameListener
import camera.ImageFrame
import checks.Preconditions
import input.InputImage
import kotlin.jvm.internal.Ref
import runnables.ScannerRunnable
import scanning.ScanMode
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskExecutors
import util.BitmapInverter
import util.ImageConversions
import vision.BarcodeDetector

class ImageAvailableListener(@JvmField val processor: BarcodeScanner) : OnFailureListener, FrameListener {
    override fun onImageAvailable(frame: ImageFrame) {
        val image = frame.wrapped.image() ?: return

        // In normal mode a new frame is dropped while another one is still being scanned.
        val scanner = processor
        val scanMode = scanner.scanMode
        if (scanMode == ScanMode.NORMAL && scanner.scanInProgress) {
            frame.close()
            return
        }
        if (scanMode == ScanMode.NORMAL) {
            scanner.scanInProgress = true
        }

        // Holds the inverted bitmap, if one is made, so the result handler can recycle it or hand
        // it on after detection.
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        val metadata = frame.imageInfo
        val inputImage: InputImage
        if (scanner.invertImage) {
            val bitmap = ImageConversions.toBitmap(frame)
            bitmapRef.element = BitmapInverter.invert(bitmap)
            // Only the inverted copy is scanned, so the source bitmap is freed at once.
            bitmap.recycle()
            val inverted = bitmapRef.element as Bitmap
            val rotation = metadata.rotationDegrees()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            inputImage = InputImage(inverted, rotation)
            InputImage.logImageStats(
                -1, 1, elapsedRealtime,
                inverted.height, inverted.width, inverted.allocationByteCount, rotation
            )
        } else {
            val rotation = metadata.rotationDegrees()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            InputImage.checkRotation(rotation)
            // Any other format throws IllegalArgumentException.
            Preconditions.checkArgument(
                "Only JPEG and YUV_420_888 are supported now",
                image.format == ImageFormat.JPEG || image.format == ImageFormat.YUV_420_888
            )
            val planes = image.planes
            val limit: Int
            if (image.format == ImageFormat.JPEG) {
                limit = image.planes[0].buffer.limit()
                Preconditions.checkArgument("Only JPEG is supported now", image.format == ImageFormat.JPEG)
                val jpegPlanes = image.planes
                if (jpegPlanes == null || jpegPlanes.size != 1) {
                    throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                }
                val planeBuffer = jpegPlanes[0].buffer
                planeBuffer.rewind()
                val remaining = planeBuffer.remaining()
                val jpegBytes = ByteArray(remaining)
                planeBuffer.get(jpegBytes)
                val decoded = BitmapFactory.decodeByteArray(jpegBytes, 0, remaining)
                val width = decoded.width
                val height = decoded.height
                // The pixels are rotated here, so the InputImage below gets rotation 0; a 640x480
                // JPEG at 90 degrees becomes a 480x640 bitmap.
                val rotated = if (rotation == 0) {
                    Bitmap.createBitmap(decoded, 0, 0, width, height)
                } else {
                    // Create a rotated instance according to the given rotation.
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true)
                }
                inputImage = InputImage(rotated, 0)
            } else {
                // Planes are rewound so the detector reads each buffer from its start.
                for (plane in planes) {
                    if (plane.buffer != null) {
                        plane.buffer.rewind()
                    }
                }
                val width = image.width
                val height = image.height
                inputImage = InputImage(image, width, height, rotation)
                // The logged size is the first plane's limit plus half of it again, so 307200
                // becomes 460800.
                limit = image.planes[0].buffer.limit() * 3 / 2
            }
            InputImage.logImageStats(
                image.format, 5, elapsedRealtime,
                image.height, image.width, limit, rotation
            )
        }

        val detector = scanner.detector
        if (detector != null) {
            val task = (detector as BarcodeDetector).process(inputImage)
            val handler = CaptureResultHandler(scanner, frame, inputImage, bitmapRef, 0)
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, CallbackAdapter(4, handler))
            task.addOnFailureListener(ImageAvailableListener(scanner))
        } else {
            // With no detector there is nothing to wait for, so the frame is closed at once.
            frame.close()
        }

        if (scanner.scanMode == ScanMode.NORMAL) {
            Handler(Looper.getMainLooper()).postDelayed(ScannerRunnable(5, scanner), scanner.scanTimeout)
        }
    }

    override fun onFailure(exception: Exception) {
        // Falls back to the exception's toString when it has no localized message.
        processor.errorCallback.invoke(exception.localizedMessage ?: exception.toString())
    }
}
