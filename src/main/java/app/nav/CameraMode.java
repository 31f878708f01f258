package app.nav;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The constant order fixes the ordinals that CameraModeMapping indexes by.
 */
public enum CameraMode {
    FOLLOW_2D,
    FOLLOW_3D,
    NORTH_UP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
