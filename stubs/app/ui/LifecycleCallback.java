// Stand-in for an androidx.activity internal OnBackPressedDispatcher under the name app/ui uses (not reachable in the served AAR); holds the fallback it is given.
package app.ui;

public class LifecycleCallback {

    public final RouteStore fallback;

    public LifecycleCallback(RouteStore fallback) {
        this.fallback = fallback;
    }
}
