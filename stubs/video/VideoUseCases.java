// Stand-in for an obfuscated CameraX video use case check (the served camera-core has other member names); called members only.
package video;

public final class VideoUseCases {

    /** The VideoCapture check needs camera-video's config options, which are not served here. */
    public static boolean isVideoCapture(camera.UseCase useCase) {
        throw new UnsupportedOperationException("camera-video is not served");
    }
}
