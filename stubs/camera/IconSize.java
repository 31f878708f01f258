// Stand-in for an unidentified obfuscated library class (batched pending updates) (not served); holds what its callers give it.
package camera;

public class IconSize {
    public final Object lock = new Object();
    public final java.util.List<Object> pending = new java.util.ArrayList<>();
    public final java.util.List<Object> applied = new java.util.ArrayList<>();

    public void applyAll(java.util.List<Object> items) {
        applied.addAll(items);
    }
}
