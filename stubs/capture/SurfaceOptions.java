// Stand-in for an obfuscated CameraX internal class (StreamSpec) (not served); holds what its callers give it.
package capture;

public class SurfaceOptions {
}
