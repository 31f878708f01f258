// Stand-in for an obfuscated firebase-common FirebaseApp as the firebase_core plugin uses it (getInstance, delete) (not served); holds what its callers give it.
package app.dispatch;

public class SessionHandle {
    public static final java.util.Map<String, SessionHandle> instances = new java.util.HashMap<>();
    public final String name;
    public boolean released;

    public SessionHandle(String name) {
        this.name = name;
    }

    public static SessionHandle getInstance(String name) {
        SessionHandle handle = instances.get(name);
        if (handle == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return handle;
    }

    public void release() {
        released = true;
        instances.remove(name);
    }
}
