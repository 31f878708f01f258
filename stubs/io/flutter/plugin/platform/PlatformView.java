// Stand-in for the Flutter embedding (not served by any registry here): an Android view that Dart
// shows inside its widget tree.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    /** Called once when Dart disposes the view; the view is already out of the view tree. */
    void dispose();

    default void onFlutterViewAttached(View flutterView) {
    }

    default void onFlutterViewDetached() {
    }
}
