// Stand-in for an obfuscated media3-exoplayer internal class (lock timeout lambda) (not served); holds what its callers give it.
package app.tasks2;

public class TimeoutRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final java.util.concurrent.atomic.AtomicBoolean active;

    public TimeoutRunnable(int kind, Object owner, java.util.concurrent.atomic.AtomicBoolean active) {
        this.kind = kind;
        this.owner = owner;
        this.active = active;
    }

    @Override
    public void run() {
    }
}
