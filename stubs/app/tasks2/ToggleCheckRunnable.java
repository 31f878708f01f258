// Stand-in for an obfuscated media3-exoplayer internal class (lock toggle check lambda) (not served); holds what its callers give it.
package app.tasks2;

public class ToggleCheckRunnable implements Runnable {
    public final Object owner;
    public final java.util.concurrent.atomic.AtomicBoolean active;
    public final boolean enable;
    public final boolean ready;
    public final int kind;

    public ToggleCheckRunnable(Object owner, java.util.concurrent.atomic.AtomicBoolean active, boolean enable, boolean ready, int kind) {
        this.owner = owner;
        this.active = active;
        this.enable = enable;
        this.ready = ready;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
