/*
 * Builds a table from each CameraMode ordinal to a 1-based case number (FOLLOW_2D 1, FOLLOW_3D 2,
 * NORTH_UP 3); a constant that cannot be resolved at run time leaves its slot at 0.
 */
package app.nav;

public abstract class CameraModeMapping {
    public static final int[] $SwitchMap$app$nav$CameraMode;

    static {
        int[] iArr = new int[CameraMode.values().length];
        try {
            iArr[CameraMode.FOLLOW_2D.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[CameraMode.FOLLOW_3D.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[CameraMode.NORTH_UP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$nav$CameraMode = iArr;
    }
}
