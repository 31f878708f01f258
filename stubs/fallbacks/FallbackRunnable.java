// Stand-in for an obfuscated merged-lambda Runnable of androidx.core ActivityRecreator (not served); holds what its callers give it.
package fallbacks;

public class FallbackRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public FallbackRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
