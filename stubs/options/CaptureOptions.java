// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2ImplConfig) (not served); holds what its callers give it.
package options;

public class CaptureOptions {
    public final int kind;
    public final app.tasks.OptionBundle bundle;

    public CaptureOptions(int kind, app.tasks.OptionBundle bundle) {
        this.kind = kind;
        this.bundle = bundle;
    }

    public static Object keyFor(android.hardware.camera2.CaptureRequest.Key<?> key) {
        return key;
    }
}
