/*
 * Checks CaptureModeMapper.toCaptureMode on one instance of each use-case type, each built as an
 * anonymous subclass.
 */
package capture

import camera.ImageCapture
import camera.Preview
import camera.UseCase
import org.junit.Assert.assertEquals
import org.junit.Test
import streaming.StreamSharing
import video.VideoUseCases

/** CameraX use cases map to their capture mode, the first matching type winning. */
class CaptureModeMapperTest {
    @Test
    fun eachUseCaseTypeGetsItsMode() {
        // Each object stubs the abstract members with null or an empty body, which is just enough
        // to instantiate it.
        val useCases = listOf<UseCase>(
            object : Preview() { override fun createBuilder(c: Any?) = null; override fun boundCamera() = null; override fun mergeConfigs(a: Any?, b: Any?, c: Any?) = null; override fun notifyUpdated() {} },
            object : ImageCapture() { override fun createBuilder(c: Any?) = null; override fun boundCamera() = null; override fun mergeConfigs(a: Any?, b: Any?, c: Any?) = null; override fun notifyUpdated() {} },
            object : VideoUseCases.VideoCapture() { override fun createBuilder(c: Any?) = null; override fun boundCamera() = null; override fun mergeConfigs(a: Any?, b: Any?, c: Any?) = null; override fun notifyUpdated() {} },
            object : StreamSharing() { override fun createBuilder(c: Any?) = null; override fun boundCamera() = null; override fun mergeConfigs(a: Any?, b: Any?, c: Any?) = null; override fun notifyUpdated() {} },
            object : UseCase() { override fun createBuilder(c: Any?) = null; override fun boundCamera() = null; override fun mergeConfigs(a: Any?, b: Any?, c: Any?) = null; override fun notifyUpdated() {} },
        )
        // A plain UseCase matches none of the specific types and gets UNDEFINED.
        assertEquals(
            listOf(CaptureMode.PREVIEW, CaptureMode.IMAGE_CAPTURE, CaptureMode.VIDEO_CAPTURE, CaptureMode.STREAM_SHARING, CaptureMode.UNDEFINED),
            useCases.map(CaptureModeMapper::toCaptureMode)
        )
    }
}
