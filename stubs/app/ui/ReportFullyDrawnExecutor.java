// Stand-in for androidx.activity ComponentActivity.ReportFullyDrawnExecutor, which the served AAR keeps private; called members only.
package app.ui;

public interface ReportFullyDrawnExecutor {

    void execute(Runnable runnable);
}
