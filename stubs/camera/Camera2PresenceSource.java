// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2PresenceSrc) (not served); holds what its callers give it.
package camera;

public class Camera2PresenceSource {
    public Object cameraManager;
    public java.util.List<camera.CameraInfo> cameras;
    public camera.CameraError error;

    public Camera2PresenceSource(Object cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void updateData(java.util.List<camera.CameraInfo> cameras, camera.CameraError error) {
        this.cameras = cameras;
        this.error = error;
    }
}
