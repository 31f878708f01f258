// Stand-in for firebase-common FirebaseApp under its R8 member names (a = checkNotDeleted, b = name, c = options, g = data-collection storage) (not served); holds what its callers give it.
package com.google.firebase;

public class FirebaseApp {
    public String b;
    public Object c;
    public java.util.function.Supplier<Object> g;

    public FirebaseApp(String name, Object options, java.util.function.Supplier<Object> storage) {
        this.b = name;
        this.c = options;
        this.g = storage;
    }

    /**
     * Never throws here; checkNotDeleted throws once the app is deleted.
     */
    public void a() {
    }
}
