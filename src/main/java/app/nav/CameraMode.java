package app.nav;

import app.enums.EnumEntries;
import app.enums.EnumEntriesList;

/**
 * The constant order fixes the ordinals that CameraModeMapping indexes by.
 */
public enum CameraMode {
    FOLLOW_2D,
    FOLLOW_3D,
    NORTH_UP;

    public static final CameraModeKt Companion = new CameraModeKt();

    private static final EnumEntries $ENTRIES = new EnumEntriesList(values());
}
