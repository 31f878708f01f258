// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2CameraControlImpl) (not served); holds what its callers give it.
package camera2;

public class CameraControlImpl {
    public ZoomControl zoomControl;
    public android.hardware.camera2.CameraCharacteristics characteristics;
    public ResultCallbacks resultCallbacks = new ResultCallbacks();
    public long sessionUpdateId;
    public final java.util.List<Object> submitted = new java.util.ArrayList<>();

    public CameraControlImpl(ZoomControl zoomControl, android.hardware.camera2.CameraCharacteristics characteristics) {
        this.zoomControl = zoomControl;
        this.characteristics = characteristics;
    }

    /**
     * Returns the mode unchecked; CameraX falls back when the camera lacks it.
     */
    public static int supportedAeMode(android.hardware.camera2.CameraCharacteristics characteristics, int preferredMode) {
        return preferredMode;
    }

    public long currentSessionUpdateId() {
        return sessionUpdateId;
    }

    public void submitCaptureRequests(java.util.List<?> requests) {
        submitted.addAll(requests);
    }

    /**
     * Also unchecked here, unlike CameraX's supported-mode check.
     */
    public int resolveAfMode(int preferredMode) {
        return preferredMode;
    }

    public void addResultListener(Object listener) {
        resultCallbacks.listeners.add(listener);
    }

    public static class ZoomControl {
        public Object zoomImpl;

        public ZoomControl(Object zoomImpl) {
            this.zoomImpl = zoomImpl;
        }
    }

    public static class ResultCallbacks {
        public java.util.HashSet<Object> listeners = new java.util.HashSet<>();
    }
}
