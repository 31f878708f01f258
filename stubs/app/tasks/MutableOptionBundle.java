// Stand-in for an obfuscated CameraX internal class (MutableOptionsBundle) (not served); holds what its callers give it.
package app.tasks;

public class MutableOptionBundle {
    public final java.util.Map<Object, Object> values = new java.util.LinkedHashMap<>();
    public final java.util.Map<Object, OptionPriority> priorities = new java.util.LinkedHashMap<>();

    public static MutableOptionBundle create() {
        return new MutableOptionBundle();
    }

    public void insert(Object key, Object value) {
        values.put(key, value);
    }

    /**
     * Overwrites any earlier value, unlike CameraX, which weighs priorities and throws on
     * conflicting REQUIRED values.
     */
    public void insertWithPriority(Object key, OptionPriority priority, Object value) {
        values.put(key, value);
        priorities.put(key, priority);
    }
}
