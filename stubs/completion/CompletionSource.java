// Stand-in for an obfuscated play-services-tasks TaskCompletionSource (not served); holds what its callers give it.
package completion;

public class CompletionSource {
    public Object result;
    public Exception error;
    public boolean complete;

    /**
     * Overwrites any earlier result, while TaskCompletionSource.setResult throws once the task is
     * complete.
     */
    public void setResult(Object result) {
        this.result = result;
        complete = true;
    }

    public boolean trySetResult(Object result) {
        if (complete) return false;
        setResult(result);
        return true;
    }

    public void setError(Exception error) {
        this.error = error;
        complete = true;
    }
}
