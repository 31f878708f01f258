// Stand-in for an obfuscated CameraX internal class (camera presence error) (not served); holds what its callers give it.
package camera;

public class CameraError {
    public final Throwable cause;

    public CameraError(Throwable cause) {
        this.cause = cause;
    }
}
