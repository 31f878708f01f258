/*
 * Declares three camera modes; CameraModeMapping indexes its table by their ordinals.
 */
package app.nav;

public enum CameraMode {
    FOLLOW_2D,
    FOLLOW_3D,
    NORTH_UP;
}
