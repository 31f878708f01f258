// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2CameraImpl) (not served); holds what its callers give it.
package customtabs;

public class UseCaseManager {
    public Registry registry = new Registry();
    public UseCases useCases = new UseCases();
    public camera.CameraState state;
    public final java.util.List<String> logs = new java.util.ArrayList<>();

    public void debugLog(String message, Throwable error) {
        logs.add(message);
    }

    public void log(String message, Throwable error) {
        logs.add(message);
    }

    public void updateSession() {
    }

    public void prepareCaptureSession() {
    }

    public void refreshState() {
    }

    public void updateOutputs() {
    }

    /**
     * Empty here, while Camera2CameraImpl's openCamera opens the camera device through
     * CameraManager.
     */
    public void openCamera() {
    }

    public static class Registry {
        public java.util.LinkedHashMap<String, app.tasks.UseCaseState> states = new java.util.LinkedHashMap<>();
    }

    public static class UseCases {
        public final java.util.List<Object> reset = new java.util.ArrayList<>();

        public void resetUseCase(String id, app.tasks.CaptureSession session, capture.SurfaceOptions options, capture.Coordinate coordinate, java.util.List<?> callbacks) {
            reset.add(id);
        }
    }
}
