// Stand-in for a shared_preferences plugin default resolver (not served) (not served); holds what its callers give it.
package app.results;

public class SettingDefaults {
    public static Object resolve(Object value, Object defaultValue) {
        return value != null ? value : defaultValue;
    }
}
