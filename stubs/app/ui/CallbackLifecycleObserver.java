// Stand-in for an androidx.activity internal lifecycle observer lambda under the name app/ui uses (not reachable in the served AAR); holds the kind, callback and activity it is given.
package app.ui;

public class CallbackLifecycleObserver implements androidx.lifecycle.s_2 {

    public final int kind;
    public final LifecycleCallback callback;
    public final androidx.fragment.app.M_2 activity;

    public CallbackLifecycleObserver(int kind, LifecycleCallback callback, androidx.fragment.app.M_2 activity) {
        this.kind = kind;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void g(androidx.lifecycle.u_2 source, androidx.lifecycle.n_2 event) {
    }
}
