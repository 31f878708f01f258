/*
 * Maps a camera use case to its CaptureMode by testing Preview, ImageCapture, video capture and
 * StreamSharing in that order. The first match wins, and anything else is UNDEFINED.
 */
package capture

import camera.ImageCapture
import camera.Preview
import camera.UseCase
import streaming.StreamSharing
import video.VideoUseCases

object CaptureModeMapper {
    @JvmStatic
    fun toCaptureMode(useCase: UseCase): CaptureMode =
        when {
            useCase is Preview -> CaptureMode.PREVIEW
            useCase is ImageCapture -> CaptureMode.IMAGE_CAPTURE
            VideoUseCases.isVideoCapture(useCase) -> CaptureMode.VIDEO_CAPTURE
            useCase is StreamSharing -> CaptureMode.STREAM_SHARING
            else -> CaptureMode.UNDEFINED
        }
}
