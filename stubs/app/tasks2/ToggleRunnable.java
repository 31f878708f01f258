// Stand-in for an obfuscated media3-exoplayer internal class (lock toggle lambda) (not served); holds what its callers give it.
package app.tasks2;

public class ToggleRunnable implements Runnable {
    public final Object owner;
    public final boolean enable;
    public final boolean ready;
    public final int kind;

    public ToggleRunnable(Object owner, boolean enable, boolean ready, int kind) {
        this.owner = owner;
        this.enable = enable;
        this.ready = ready;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
