// Stand-in for an obfuscated merged-lambda Runnable of androidx.core ActivityRecreator (not served); holds what its callers give it.
package callbacks;

public class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
