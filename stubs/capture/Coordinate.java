// Stand-in for an obfuscated CameraX internal class (UseCaseConfig) (not served); holds what its callers give it.
package capture;

public class Coordinate {
}
