// Stand-in for an obfuscated CameraX camera-camera2 internal class (CameraAccessExceptionCompat) (not served); holds what its callers give it.
package cameramanager;

public class CameraListException extends Exception {
    public CameraListException(String message) {
        super(message);
    }
}
