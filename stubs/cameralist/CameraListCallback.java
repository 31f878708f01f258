// Stand-in for an obfuscated CameraX internal class (camera presence fetch callback) (not served); holds what its callers give it.
package cameralist;

public interface CameraListCallback {
    void onSuccess(java.util.List<camera.CameraInfo> cameras);

    void onFailure(camera.CameraError error);
}
