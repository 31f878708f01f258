// Stand-in for an unidentified obfuscated library class (countdown signal) (not served); holds what its callers give it.
package signals;

public class TimedSignal {
    public final Object lock = new Object();
    public boolean cancelled;
    public long remaining;
    public Throwable pendingError;
    public Runnable onFire;

    public TimedSignal(long remaining, Runnable onFire) {
        this.remaining = remaining;
        this.onFire = onFire;
    }

    public void fire() {
        if (onFire != null) onFire.run();
    }
}
