// Stand-in for an obfuscated media3-exoplayer internal class (Clock.createHandler) (not served); holds what its callers give it.
package app.tasks2;

public interface HandlerFactory {
    HandlerHelper create(android.os.Looper looper, android.os.Handler.Callback callback);
}
