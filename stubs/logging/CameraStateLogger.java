// Stand-in for an obfuscated CameraX camera-camera2 internal class (debug log) (not served); holds what its callers give it.
package logging;

public class CameraStateLogger {
    public static void log(Object message, boolean reopening) {
    }
}
