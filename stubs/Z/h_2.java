// Stand-in for the obfuscated concurrent-futures CallbackToFutureAdapter.Completer (b = setException) (not served); holds what its callers give it.
package Z;

public class h_2 {
    public Throwable exception;

    /**
     * Always returns true and replaces any earlier exception, where the library's setException
     * returns false once the future is already complete.
     */
    public boolean b(Throwable exception) {
        this.exception = exception;
        return true;
    }
}
