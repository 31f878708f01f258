// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2CameraImpl.InternalState) (not served); holds what its callers give it.
package camera;

public enum CameraState {
    INITIALIZED, PENDING_OPEN, CLOSING, REOPENING, REOPENING_QUIRK, OPENING, OPENED, CONFIGURED, RELEASING, RELEASED
}
