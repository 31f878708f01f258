// Stand-in for the obfuscated androidx.datastore Preferences (c = get) (not served); holds what its callers give it.
package v0;

public class b_2 {
    public final java.util.Map<d_2, Object> values = new java.util.HashMap<>();

    public Object c(d_2 key) {
        return values.get(key);
    }
}
