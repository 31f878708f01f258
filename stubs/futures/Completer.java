// Stand-in for an obfuscated concurrent-futures CallbackToFutureAdapter.Completer (not served); holds what its callers give it.
package futures;

public class Completer {
    public Object value;
    public Throwable exception;

    /**
     * Always returns true and overwrites value, unlike CallbackToFutureAdapter.Completer.set,
     * which returns false once its future is already done.
     */
    public boolean set(Object value) {
        this.value = value;
        return true;
    }

    public boolean setException(Throwable exception) {
        this.exception = exception;
        return true;
    }
}
