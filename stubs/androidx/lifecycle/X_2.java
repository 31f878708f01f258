// Stand-in for an obfuscated CameraX camera2 class (Camera2CameraImpl ScheduledReopen: b = cancelled, d = the camera) (not served); holds what its callers give it.
package androidx.lifecycle;

public class X_2 {
    public boolean b;
    public Object d;

    public X_2(Object d) {
        this.d = d;
    }
}
