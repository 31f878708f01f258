// Stand-in for an obfuscated CameraX camera-camera2 internal class (CaptureResultListener) (not served); holds what its callers give it.
package customtabs;

public interface CaptureRequestFilter {
    boolean check(android.hardware.camera2.TotalCaptureResult result);
}
