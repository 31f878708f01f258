// Stand-in for an obfuscated CameraX camera-camera2 internal class (CameraManagerCompat) (not served); holds what its callers give it.
package cameramanager;

public class CameraManagerWrapper {
    public String[] ids = new String[0];

    /**
     * Returns the ids a caller set and never throws; CameraX asks the system.
     */
    public String[] getCameraIdList() throws CameraListException {
        return ids;
    }
}
