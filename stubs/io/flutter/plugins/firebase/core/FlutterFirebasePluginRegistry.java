// Stand-in for the firebase_core Flutter plugin registry (not served) (not served); holds what its callers give it.
package io.flutter.plugins.firebase.core;

public class FlutterFirebasePluginRegistry {
    public static final java.util.Map<com.google.firebase.FirebaseApp, Object> constants = new java.util.HashMap<>();

    public static Object getPluginConstantsForFirebaseApp(com.google.firebase.FirebaseApp app) {
        // This only returns what was put into constants. firebase_core's registry gathers each
        // registered plugin's constants and returns them in a Task.
        return constants.get(app);
    }
}
