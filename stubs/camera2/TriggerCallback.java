// Stand-in for an obfuscated CameraX camera-camera2 internal class (AF trigger capture callback) (not served); holds what its callers give it.
package camera2;

public class TriggerCallback {
}
