// Stand-in for an obfuscated CameraX camera-camera2 internal class (FocusMeteringControl result listener) (not served); holds what its callers give it.
package camera2;

public class FocusResultListener {
    public final FocusController controller;
    public final boolean afModeAuto;
    public final long sessionUpdateId;

    public FocusResultListener(FocusController controller, boolean afModeAuto, long sessionUpdateId) {
        this.controller = controller;
        this.afModeAuto = afModeAuto;
        this.sessionUpdateId = sessionUpdateId;
    }
}
