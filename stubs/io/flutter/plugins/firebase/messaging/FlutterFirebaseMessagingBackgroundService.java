// Stand-in for the firebase_messaging Flutter plugin background service (not served); i = its executor, y = enqueue (not served); holds what its callers give it.
package io.flutter.plugins.firebase.messaging;

public class FlutterFirebaseMessagingBackgroundService {
    public static Executor i = new Executor();

    public static class Executor {
        public final java.util.List<android.content.Intent> intents = new java.util.ArrayList<>();

        public void y(android.content.Intent intent, java.util.concurrent.CountDownLatch latch) {
            intents.add(intent);
        }
    }
}
