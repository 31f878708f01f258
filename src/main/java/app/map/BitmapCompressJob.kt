// Kept as the compiled form of a coroutine lambda, which extends the stdlib's internal SuspendLambda.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package app.map

import android.graphics.Bitmap
import android.graphics.Matrix

import camera.CapturedFrame

import camerainfo.SensorDetails

import java.io.ByteArrayOutputStream

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

import util.FrameDecoder
import util.BitmapUtils

/**
 * Holds the inputs for one frame: bitmapRef may already carry a decoded bitmap, otherwise the
 * frame is decoded from stream, and results is handed to the callback unchanged.
 */
class BitmapCompressJob(
    val bitmapRef: Ref.ObjectRef<Bitmap?>,
    val stream: CapturedFrame,
    val request: ImageRequest,
    val results: ArrayList<Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Does all the work in one pass without suspending: decode, rotate, optionally strip white,
     * encode as JPEG at quality 80, give the bytes and final size to request.callback, then free
     * the bitmaps and close the frame.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows any failure carried by the resumed result before any work starts.
        result.getOrThrow()
        val bitmap = bitmapRef.element ?: FrameDecoder.decode(stream)
        val orientation = request.orientation
        val cameraInfo = orientation?.cameraInfo()
        // Without camera info the frame is rotated by 90 degrees.
        val degrees = if (cameraInfo != null) (cameraInfo as SensorDetails).rotation.degrees() else 90
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // For a 90 degree turn a 640x480 source gives a 480x640 bitmap; filter true smooths the
        // resampling.
        var rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (request.removeWhite) {
            val cleaned = BitmapUtils.removeWhite(rotated)
            // The rotated copy is recycled only after removeWhite has returned its replacement.
            rotated.recycle()
            rotated = cleaned
        }
        // createBitmap can return the source itself, so the source is recycled only when it
        // differs from the bitmap still in use.
        if (bitmap != rotated) bitmap.recycle()
        val output = ByteArrayOutputStream()
        rotated.compress(Bitmap.CompressFormat.JPEG, 80, output)
        request.callback.onImageReady(
            results,
            output.toByteArray(),
            rotated.width,
            rotated.height
        )
        // Recycling and closing come after the callback, so the callback must not keep the bitmap;
        // the byte array is its own copy.
        rotated.recycle()
        stream.close()
        return Unit
    }

    /**
     * Builds a fresh job with the same inputs bound to a new completion.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return BitmapCompressJob(bitmapRef, stream, request, results, completion as Continuation<Any?>)
    }

    /**
     * Runs the new job at once with a successful Unit result.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as BitmapCompressJob).invokeSuspend(Result.success(Unit))
    }
}
