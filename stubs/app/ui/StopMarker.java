// Stand-in for an androidx.activity internal ReportFullyDrawnExecutor under the name app/ui uses (not reachable in the served AAR); called members only.
package app.ui;

public interface StopMarker {

    void execute(Runnable runnable);
}
