// Stand-in for an obfuscated CameraX video use case check (the served camera-core has other member names); a use case is a video capture when it is a VideoCapture.
package video;

public final class VideoUseCases {

    public static boolean isVideoCapture(camera.UseCase useCase) {
        return useCase instanceof VideoCapture;
    }

    /** The camera-video use case; only its type is checked. */
    public abstract static class VideoCapture extends camera.UseCase {
    }
}
