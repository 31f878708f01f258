// Stand-in for firebase-messaging FirebaseMessaging under its R8 member names (i = setAutoInitEnabled, e = AutoInit with e() = isEnabled) (not served); holds what its callers give it.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public AutoInit e = new AutoInit();

    /**
     * Needs no FirebaseApp here; the real getInstance throws without a default app.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void i(boolean enabled) {
        e.enabled = enabled;
    }

    public static class AutoInit {
        public boolean enabled;

        public boolean e() {
            return enabled;
        }
    }
}
