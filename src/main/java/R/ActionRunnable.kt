/*
 * Runs one of three actions picked by actionType, with its inputs passed in as six untyped
 * arguments that each branch casts to the types it needs. Action 0 passes all six arguments on to
 * a layer factory's bindLayer. Action 1 re-encodes image bytes as PNG into a temporary file, puts
 * a content URI for that file on the clipboard, and reports the outcome through a Flutter
 * MethodChannel result. Any other value resets a named camera use case and brings the session back
 * up. The caller must pass the arguments in the exact order each branch expects, or a cast throws
 * ClassCastException.
 */
package R

import capture.CaptureConfig
import app.tasks.CaptureSession
import capture.Coordinate
import capture.SurfaceOptions
import markers.StopMarker
import io.flutter.plugin.common.MethodChannel
import layers.LayerFactory
import providers.ContextProvider
import androidx.core.content.FileProvider
import camera.CameraState
import customtabs.UseCaseManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class ActionRunnable(
    val arg0: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val actionType: Int,
) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> {
                (arg0 as LayerFactory).bindLayer(
                    arg1 as CaptureConfig,
                    arg2 as CaptureConfig,
                    arg3 as StopMarker,
                    arg4 as StopMarker,
                    arg5 as MutableMap.MutableEntry<*, *>,
                )
            }

            1 -> {
                val imageBytes = arg0 as ByteArray
                val tempFile = arg1 as File
                val contextProvider = arg2 as ContextProvider
                val contentResolver = arg3 as ContentResolver
                val clipboardManager = arg4 as ClipboardManager
                val resultCallback = arg5 as MethodChannel.Result
                try {
                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so
                    // the compress call below then throws; the catch turns that into an error
                    // reply.
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    val outputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    // use closes the file stream even when writing fails, so a failed attempt does
                    // not leave the handle open.
                    FileOutputStream(tempFile).use { fileOut ->
                        outputStream.writeTo(fileOut)
                    }
                } catch (e: Exception) {
                    resultCallback.error("Error", "Failed to write image", e.message)
                    // Returning here ensures the result callback gets exactly one reply and the
                    // clipboard step never runs on a missing or partial file.
                    return
                }
                try {
                    // FileProvider throws IllegalArgumentException unless a provider with the
                    // authority "<packageName>.provider" is declared and covers tempFile's
                    // directory; the catch below reports that as an error.
                    val imageUri = FileProvider.getUriForFile(
                        contextProvider.context,
                        contextProvider.context.packageName + ".provider",
                        tempFile,
                    )
                    val clipData = ClipData.newUri(contentResolver, "image.png", imageUri)
                    clipboardManager.setPrimaryClip(clipData)
                    resultCallback.success(null)
                } catch (e: Exception) {
                    resultCallback.error("Error", "Failed to write image", e.message)
                }
            }

            else -> {
                val lifecycle = arg0 as UseCaseManager
                val descriptor = arg1 as String
                val input = arg2 as CaptureSession
                val composition = arg3 as SurfaceOptions
                val blendMode = arg4 as Coordinate
                val callback = arg5 as List<*>
                // The steps must run in this order: reset the use case, rebuild the capture
                // session, refresh state, update outputs, and only then reopen. Otherwise the
                // camera would reopen with a stale session.
                lifecycle.log("Use case $descriptor RESET", null)
                lifecycle.useCases.resetUseCase(descriptor, input, composition, blendMode, callback)
                lifecycle.prepareCaptureSession()
                lifecycle.refreshState()
                lifecycle.updateOutputs()
                // The camera is reopened only if the manager was already OPENED, so a reset while
                // closed does not start the camera.
                if (lifecycle.state == CameraState.OPENED) {
                    lifecycle.openCamera()
                }
            }
        }
    }
}
