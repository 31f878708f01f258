// Stand-in for the obfuscated CameraX CameraControl.OperationCanceledException (not served); holds what its callers give it.
package C;

public class n_2 extends Exception {
    public n_2(String message) {
        super(message);
    }
}
