// Stand-in for the obfuscated androidx ComponentActivity (the served one has other member names): an Activity that holds its lifecycle observers and fully-drawn state.
package androidx.fragment.app;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public class M_2 extends Activity {

    public final Lifecycle lifecycle = new Lifecycle();
    public final FullyDrawnReporter fullyDrawnReporter = new FullyDrawnReporter();

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** The activity's LifecycleRegistry; a = addObserver. */
    public static class Lifecycle {
        public final List<Object> observers = new ArrayList<>();

        /**
         * Appends every observer, a duplicate too, and calls nothing on it, where
         * LifecycleRegistry.addObserver ignores an observer already added and brings a new one up
         * to the current state.
         */
        public void a(Object observer) {
            observers.add(observer);
        }
    }

    public static class FullyDrawnReporter {
        public final Object lock = new Object();
        public boolean reportedFully;
    }
}
