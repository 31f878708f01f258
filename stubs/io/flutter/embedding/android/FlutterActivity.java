// Stand-in for the Flutter embedding (not served by any registry here): an Activity that owns a
// FlutterEngine and shows the platform views the Dart side creates in a full-screen FrameLayout.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlatformViewsController().attachToView(container);
        configureFlutterEngine(flutterEngine);
    }

    /** Where a subclass adds its plugins and channels; does nothing here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Called before the engine is destroyed; does nothing here. */
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        // Always destroys the engine it built; Flutter's activity leaves an engine it took from
        // FlutterEngineCache running.
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
            flutterEngine.getPlatformViewsController().detachFromView();
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
