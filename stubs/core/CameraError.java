// Stand-in for an obfuscated CameraX internal class (camera presence error) (not served); holds what its callers give it.
package core;

public class CameraError {
    public final Object cause;

    public CameraError(Object cause) {
        this.cause = cause;
    }
}
