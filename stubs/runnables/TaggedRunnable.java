// Stand-in for an obfuscated merged-lambda Runnable of media3-exoplayer (not served); holds what its callers give it.
package runnables;

public class TaggedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaggedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
