// Stand-in for an obfuscated CameraX internal class (CameraControl.OperationCanceledException) (not served); holds what its callers give it.
package core;

public class CancelledOperationException extends Exception {
    public CancelledOperationException(String message) {
        super(message);
    }
}
