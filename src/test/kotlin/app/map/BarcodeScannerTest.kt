/*
 * Drives the barcode analyzer pieces with fake frames and barcodes. ImageAvailableListener passes
 * frames to the scanner's detector. CaptureResultHandler filters the found codes by scan mode and
 * scan window, then delivers them through barcodeCallback, and a returned image goes to the
 * ImageRequest callback. Every frame must be closed exactly once, whether it is delivered, dropped
 * or left unscanned. Frame counts its closes, and each delivery is recorded as raw values plus the
 * reported width and height.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.Image
import android.os.Looper
import barcode.Barcode
import camera.ImageFrame
import camera.ZoomState
import camerainfo.SensorDetails
import camerainternal.CameraDescriptorImpl
import com.google.android.gms.tasks.Tasks
import input.InputImage
import items.BaseMapItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scanning.ScanMode
import vision.BarcodeDetector
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/** The mobile_scanner analyzer: frames to the detector, barcodes filtered and mapped, the returned image. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {
    /**
     * `closed` counts close calls. The latch opens on the first close, so a test can wait for work
     * that finishes off the test thread.
     */
    class Frame(w: Int, h: Int, rotation: Int, image: Image? = null) : ImageFrame() {
        var closed = 0
        val closedLatch = CountDownLatch(1)
        init {
            width = w
            height = h
            imageInfo = ImageFrame.Info { rotation }
            wrapped = ImageFrame.Wrapped { image }
        }
        override fun close() {
            closed++
            closedLatch.countDown()
        }
    }

    /**
     * Reports a fixed 64x48 size and one plane whose buffer wraps the given bytes.
     */
    class JpegImage(private val bytes: ByteArray) : Image() {
        override fun getFormat() = 256
        override fun getWidth() = 64
        override fun getHeight() = 48
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        })
        override fun close() {}
    }

    private class Delivery(val values: List<Any?>, val width: Int, val height: Int)
    private val delivered = mutableListOf<Delivery>()

    /**
     * With no corners the code has null cornerPoints, and such a code never passes a scan window
     * in these tests.
     */
    private fun code(raw: String, vararg corners: Point) = Barcode().apply {
        delegate = Barcode.Delegate { raw }
        cornerPoints = if (corners.isEmpty()) null else arrayOf(*corners)
    }

    private fun scanner(mode: ScanMode) = BarcodeScanner().apply {
        scanMode = mode
        barcodeCallback = BarcodeScanner.BarcodeCallback { results, _, w, h ->
            delivered += Delivery(results.map { (it as Map<*, *>)["rawValue"] }, w, h)
        }
    }

    /**
     * Hands the codes straight to a CaptureResultHandler with a 640x480 input image and an
     * optional bitmap, without going through the detector.
     */
    private fun handle(scanner: BarcodeScanner, frame: Frame, codes: List<Barcode>, bitmap: Bitmap? = null) =
        CaptureResultHandler(scanner, frame, InputImage(null, 640, 480, 0), Ref.ObjectRef<Bitmap?>().apply { element = bitmap }, 0)
            .invoke(codes)

    @Test
    fun normalModeScansOneFrameAtATimeUntilTheTimeoutEnds() {
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val scanner = scanner(ScanMode.NORMAL).apply {
            scanTimeout = 500
            // The detector answers every frame with the one code "a".
            detector = BarcodeDetector { Tasks.forResult<Any>(listOf(code("a"))) }
        }
        val listener = ImageAvailableListener(scanner)
        val looper = shadowOf(Looper.getMainLooper())
        val first = Frame(64, 48, 0, JpegImage(jpeg))
        listener.onImageAvailable(first)
        // Detection results arrive on the main looper, so it must idle before checking. The first
        // frame is delivered at 64x48 and closed once.
        looper.idle()
        assertEquals(listOf(listOf<Any?>("a")), delivered.map { it.values })
        assertEquals(listOf(64, 48, 1), listOf(delivered[0].width, delivered[0].height, first.closed))

        // A second frame within the 500 ms timeout is dropped unscanned, but still closed.
        val dropped = Frame(64, 48, 0, JpegImage(jpeg))
        listener.onImageAvailable(dropped)
        looper.idle()
        assertEquals(listOf(1, 1), listOf(delivered.size, dropped.closed))

        // Once the looper clock passes the timeout, the next frame is scanned again.
        looper.idleFor(Duration.ofMillis(500))
        listener.onImageAvailable(Frame(64, 48, 0, JpegImage(jpeg)))
        looper.idle()
        assertEquals(2, delivered.size)

        // With no detector the frame is let go unscanned.
        looper.idleFor(Duration.ofMillis(500))
        scanner.detector = null
        val unscanned = Frame(64, 48, 0, JpegImage(jpeg))
        listener.onImageAvailable(unscanned)
        // No idle is needed here, because the frame is closed at once.
        assertEquals(listOf(2, 1), listOf(delivered.size, unscanned.closed))
    }

    @Test
    fun noDuplicatesDropsAFrameWhoseValuesWereJustSeen() {
        val scanner = scanner(ScanMode.NO_DUPLICATES)
        val frames = List(4) { Frame(640, 480, 0) }
        // The second frame has the same values in another order and is dropped, so order plays no
        // part in the comparison.
        handle(scanner, frames[0], listOf(code("b"), code("a")))
        handle(scanner, frames[1], listOf(code("a"), code("b")))
        // An empty frame keeps the last values, so the same pair is still a duplicate after it.
        handle(scanner, frames[2], emptyList())
        handle(scanner, frames[3], listOf(code("b"), code("a")))
        assertEquals(listOf(listOf<Any?>("b", "a")), delivered.map { it.values })
        // lastScanned holds the values as a, b even though they were delivered as b, a.
        assertEquals(listOf("a", "b"), scanner.lastScanned)
        // Every frame is closed once, whether delivered or not.
        assertEquals(listOf(1, 1, 1, 1), frames.map { it.closed })
    }

    @Test
    fun scanWindowKeepsCodesWhollyInsideItOnTheTurnedFrame() {
        val scanner = scanner(ScanMode.NORMAL).apply {
            // The window lists x and y fractions of the turned frame. 0.25 and 0.75 of 480 give x
            // 120..360, and of 640 give y 160..480.
            scanWindow = listOf(0.25f, 0.25f, 0.75f, 0.75f)
            camera = BarcodeScanner.BoundCamera { CameraDescriptorImpl { 90 } }
        }
        // Turned a quarter, the 640x480 frame is 480 wide: the window is x 120..360, y 160..480.
        handle(
            scanner, Frame(640, 480, 90),
            listOf(code("in", Point(200, 200), Point(300, 470)), code("out", Point(200, 200), Point(400, 300)), code("none"))
        )
        // "in" spans x 200..300 and y 200..470. "out" reaches x 400, past 360, and "none" has no
        // corners.
        assertEquals(listOf<Any?>("in"), delivered.single().values)
        // A sideways sensor reports the input image's size swapped.
        assertEquals(listOf(480, 640), listOf(delivered[0].width, delivered[0].height))
        // A frame whose only code lies outside the window delivers nothing, but is still closed.
        val nothing = Frame(640, 480, 90)
        handle(scanner, nothing, listOf(code("out", Point(400, 300))))
        assertEquals(listOf(1, 1), listOf(delivered.size, nothing.closed))
    }

    @Test
    fun returnedImageIsTurnedByTheSensorAndEncodedAsJpeg() {
        val images = mutableListOf<Triple<Bitmap, Int, Int>>()
        val scanner = scanner(ScanMode.NORMAL).apply {
            returnImage = true
            callback = ImageRequest.ImageCallback { _, bytes, w, h -> images += Triple(BitmapFactory.decodeByteArray(bytes, 0, bytes.size), w, h) }
        }
        // The image work ends with the frame being closed, so send waits up to 10 s for the latch
        // before returning.
        fun send(): Frame = Frame(40, 30, 0).also {
            handle(scanner, it, listOf(code("a")), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
            assertTrue(it.closedLatch.await(10, TimeUnit.SECONDS))
        }
        // Without camera info the image is turned a quarter.
        send()
        // A sensor rotation of 180 leaves the 40x30 image as it is, while the quarter turn without
        // camera info gave 30x40.
        scanner.orientation = ImageRequest.Orientation { SensorDetails().apply { rotation = SensorDetails.Rotation { 180 } } }
        send()
        assertEquals(listOf(30 to 40, 40 to 30), images.map { it.second to it.third })
        // The reported sizes match the decoded JPEG bitmaps.
        assertEquals(listOf(30 to 40, 40 to 30), images.map { it.first.width to it.first.height })
    }

    @Test
    fun captureCallbacksPassOnZoomBarcodesAndIdMatches() {
        val events = mutableListOf<Any?>()
        // Kind 2 passes the zoom ratio 2.5f on as the Double 2.5.
        CaptureCallback(2, EventCallback { events += it }).invoke(ZoomState { 2.5f })
        // Kind 3 maps each barcode to its rawValue and its corners, with x and y as doubles.
        CaptureCallback(3, EventCallback { events += it }).invoke(listOf(code("x", Point(1, 2))))
        assertEquals(2.5, events[0])
        assertEquals(listOf(mapOf("rawValue" to "x", "corners" to listOf(mapOf("x" to 1.0, "y" to 2.0)))), events[1])

        fun item(id: Any) = object : BaseMapItem() {}.apply { this.id = id }
        // Kind 10 compares item ids: 7 matches 7 and not 8.
        assertEquals(listOf(true, false), listOf(item(7), item(8)).map { CaptureCallback(10, item(7)).invoke(it) })
        val list = mutableListOf<Any?>()
        // Kind 99 prints its own wrapped list as "(this Collection)" and any other value by
        // toString, so 5 gives "5".
        assertEquals(listOf("(this Collection)", "5"), listOf(list, 5).map { CaptureCallback(99, list).invoke(it) })
    }
}
