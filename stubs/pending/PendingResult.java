// Stand-in for a class of the flutter_archive Flutter plugin (not served); the pending outcome of a zip item (a CompletableDeferred in the plugin), called members only.
package pending;

public interface PendingResult {

    boolean complete(Object value);
}
