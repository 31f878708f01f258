// Stand-in for an obfuscated CameraX dynamic range profile table (the served camera-camera2 has other member names); holds the profiles its owner puts in it, keyed by profile code.
package ranges;

import java.util.HashMap;
import java.util.Map;

public final class ProfileTable {

    public static final Map<Long, capture.RangeProfile> byCode = new HashMap<>();
}
