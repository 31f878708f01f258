// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2CameraControlImpl capture-result listeners) (not served); holds what its callers give it.
package customtabs;

public class CaptureCallbackSet {
    public java.util.HashSet<CaptureRequestFilter> filters = new java.util.HashSet<>();
}
