// Stand-in for an obfuscated CameraX camera-camera2 internal class (CameraDeviceCompat executor wrapper; b = the wrapped callback) (not served); holds what its callers give it.
package v;

public class t_2 {
    public Object b;

    public t_2(Object b) {
        this.b = b;
    }
}
