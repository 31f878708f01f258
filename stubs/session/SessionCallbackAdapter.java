// Stand-in for an obfuscated CameraX camera-camera2 internal class (session state-callback relay) (not served); holds what its callers give it.
package session;

public class SessionCallbackAdapter {
    public android.hardware.camera2.CameraCaptureSession.StateCallback callback;

    public SessionCallbackAdapter(android.hardware.camera2.CameraCaptureSession.StateCallback callback) {
        this.callback = callback;
    }
}
