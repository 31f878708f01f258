// Stand-in for an androidx.activity internal activity callback lambda under the name app/ui uses (not reachable in the served AAR); holds the activity and kind it is given.
package app.ui;

public class RouteStore {

    public final androidx.fragment.app.M_2 activity;
    public final int kind;

    public RouteStore(androidx.fragment.app.M_2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
