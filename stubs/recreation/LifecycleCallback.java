// Stand-in for the obfuscated androidx.core ActivityRecreator.LifecycleCheckCallbacks (not served); holds what its callers give it.
package recreation;

public class LifecycleCallback implements android.app.Application.ActivityLifecycleCallbacks {
    public final android.app.Activity activity;

    public LifecycleCallback(android.app.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
    }

    /**
     * Every callback is empty here, but androidx records its activity's start and destruction and
     * may queue a stop on pause.
     */
    @Override
    public void onActivityStarted(android.app.Activity activity) {
    }

    @Override
    public void onActivityResumed(android.app.Activity activity) {
    }

    @Override
    public void onActivityPaused(android.app.Activity activity) {
    }

    @Override
    public void onActivityStopped(android.app.Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(android.app.Activity activity) {
    }
}
