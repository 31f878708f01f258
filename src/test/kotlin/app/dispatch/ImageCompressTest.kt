/*
 * Runs two platform handlers directly under Robolectric. DispatchRunnable handles a
 * compressWithList MethodCall, and ActionRunnable writes image bytes to a file and puts that file
 * on the clipboard. Both answer through one MethodChannel.Result that adds to `replies`: success
 * values as they are, errors as "code: message", and "notImplemented". `encode` makes a blank
 * bitmap in the given format and size, and `size` decodes reply bytes back to width and height.
 */
package app.dispatch

import R.ActionRunnable
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import compress.MethodCallRequest
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import providers.ContextProvider
import java.io.File

/** Bitmap compression: the image-compress list call and the clipboard image. */
@RunWith(RobolectricTestRunner::class)
class ImageCompressTest {
    private val context = RuntimeEnvironment.getApplication()
    private val replies = mutableListOf<Any?>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "$errorCode: $errorMessage" }
        override fun notImplemented() { replies += "notImplemented" }
    }

    /**
     * Blank ARGB_8888 bitmap, encoded at quality 90.
     */
    private fun encode(format: Bitmap.CompressFormat, width: Int = 80, height: Int = 60) =
        java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }.toByteArray()

    private fun size(bytes: Any?) = (bytes as ByteArray).let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.width to it.height }

    @Test
    fun compressListFollowsTheExifTurnAndTheAskedRotation() {
        // An 80x60 JPEG whose EXIF asks for a quarter turn.
        val file = File(context.cacheDir, "photo.jpg").apply { writeBytes(encode(Bitmap.CompressFormat.JPEG)) }
        // saveAttributes rewrites the file, so the bytes read next carry the orientation tag.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        val photo = file.readBytes()
        // The arguments are positional. Bytes, box width 60 and height 80, then the rotation, the
        // EXIF flag and the format stand at fixed places in the list.
        fun compress(bytes: ByteArray, rotation: Int, useExif: Boolean, format: Int) =
            DispatchRunnable(1, MethodCallRequest(MethodCall("compressWithList", listOf(bytes, 60, 80, 90, rotation, useExif, format, false, 4)), result), context).run()

        // With EXIF the 60x80 box is read as 80x60, so the photo keeps its size and is turned upright.
        compress(photo, 0, true, 0)
        // The asked rotation adds to the EXIF one: 90 + 90 turns it half.
        compress(photo, 90, true, 0)
        // Without EXIF the photo is shrunk into 60x80 as it lies.
        compress(photo, 0, false, 0)
        // With EXIF the 80x60 photo turns to 60x80 and fits the box exactly. EXIF 90 plus 90 turns
        // it back to 80x60. Without EXIF, 80 wide fits into 60 at scale 0.75, so 60 high becomes
        // 45.
        assertEquals(listOf(60 to 80, 80 to 60, 60 to 45), replies.map(::size))
        replies.clear()
        // There is no writer for HEIC (2).
        compress(photo, 0, true, 2)
        // HEIC is answered with success(null), not with an error.
        assertEquals(listOf(null), replies)
    }

    @Test
    fun clipboardImageIsWrittenAsPngAndSharedThroughTheFileProvider() {
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        fun copy(bytes: ByteArray, file: File) =
            ActionRunnable(bytes, file, ContextProvider(context), context.contentResolver, clipboard, result, 1).run()
        val file = File(context.cacheDir, "clip.png")
        copy(encode(Bitmap.CompressFormat.JPEG, 8, 6), file)
        // Success carries null.
        assertEquals(listOf<Any?>(null), replies)
        // The clipboard holds a content URI under the to.chargers.provider authority, with the
        // file's cache path.
        assertEquals("content://to.chargers.provider/cache/clip.png", clipboard.primaryClip!!.getItemAt(0).uri.toString())
        // The JPEG input is stored as a PNG of the same 8x6 size.
        assertEquals(8 to 6, size(file.readBytes()))
        // The PNG signature: \x89 P N G.
        assertEquals("PNG", file.readBytes().decodeToString(1, 4))

        replies.clear()
        // A file that cannot be written, and a file outside the provider's paths, fail.
        copy(encode(Bitmap.CompressFormat.PNG, 8, 6), File(context.cacheDir, "missing/clip.png"))
        copy(encode(Bitmap.CompressFormat.PNG, 8, 6), File(context.filesDir, "clip.png"))
        // Both failures come back as error code "Error" with the message "Failed to write image".
        assertEquals(List(2) { "Error: Failed to write image" }, replies)
    }
}
