// Stand-in for an obfuscated CameraX internal class (OptionsBundle) (not served); holds what its callers give it.
package app.tasks;

public class OptionBundle {
    public final java.util.Map<Object, Object> values;

    private OptionBundle(java.util.Map<Object, Object> values) {
        this.values = values;
    }

    /**
     * Copies values only and drops priorities, unlike CameraX, which keeps them.
     */
    public static OptionBundle from(MutableOptionBundle options) {
        return new OptionBundle(new java.util.LinkedHashMap<>(options.values));
    }
}
