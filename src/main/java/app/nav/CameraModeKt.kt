/*
 * Maps a mode string, case-insensitively, to a CameraMode; unknown strings give FOLLOW_3D.
 */
package app.nav

fun parseMode(m: String): CameraMode = when (m.lowercase()) {
    "follow_2d", "follow2d" -> CameraMode.FOLLOW_2D
    "north_up", "northup" -> CameraMode.NORTH_UP
    else -> CameraMode.FOLLOW_3D
}
