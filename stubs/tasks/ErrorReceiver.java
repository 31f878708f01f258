// Stand-in for an invented library name (not served): receives errors.
package tasks;

public interface ErrorReceiver {
    void onError(Throwable error);
}
