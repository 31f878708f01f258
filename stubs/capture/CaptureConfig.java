// Stand-in for an obfuscated CameraX internal class (node input/output config) (not served); holds what its callers give it.
package capture;

public class CaptureConfig {
}
