// Stand-in for an obfuscated CameraX camera-camera2 internal class (CameraCaptureSessionCompat executor wrapper; b = the wrapped callback) (not served); holds what its callers give it.
package v;

public class k_2 {
    public Object b;

    public k_2(Object b) {
        this.b = b;
    }
}
