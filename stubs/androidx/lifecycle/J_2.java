// Stand-in for the obfuscated androidx.lifecycle ProcessLifecycleOwner (a = started count, b = resumed count, c = pause sent, d = stop sent, f = its registry) (not served); holds what its callers give it.
package androidx.lifecycle;

public class J_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public Registry f = new Registry();

    /** The LifecycleRegistry; e = handleLifecycleEvent. */
    public static class Registry {
        public final java.util.List<n_2> events = new java.util.ArrayList<>();

        /**
         * Only records the event, unlike LifecycleRegistry, which also moves its state and
         * notifies observers.
         */
        public void e(n_2 event) {
            events.add(event);
        }
    }
}
