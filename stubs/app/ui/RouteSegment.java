// Stand-in for an androidx.activity internal activity helper under the name app/ui uses (not reachable in the served AAR); called members only.
package app.ui;

public class RouteSegment {

    public final androidx.fragment.app.M_2 activity;

    public RouteSegment(androidx.fragment.app.M_2 activity) {
        this.activity = activity;
    }

    public static RouteSegment fromActivity(androidx.fragment.app.M_2 activity) {
        return new RouteSegment(activity);
    }

    public static void handleLifecycleEvent(androidx.fragment.app.M_2 activity, androidx.lifecycle.u_2 source, androidx.lifecycle.n_2 event) {
    }
}
