// Stand-in for an obfuscated CameraX camera2 internal (a supported-surface-combination holder; not
// served); holds what its callers give it.
package customtabs;

import java.util.HashMap;
import java.util.Map;

public class i0_2 {
    public final Characteristics m;

    public i0_2(Characteristics m) {
        this.m = m;
    }

    /** Stand-in for the obfuscated camera characteristics wrapper in m; a(key) answers what put(key, v) stored. */
    public static class Characteristics {
        private final Map<Object, Object> values = new HashMap<>();

        public void put(Object key, Object value) {
            values.put(key, value);
        }

        public Object a(Object key) {
            return values.get(key);
        }
    }
}
