// Stand-in for an obfuscated media3-exoplayer internal class (HandlerWrapper) (not served); holds what its callers give it.
package app.tasks2;

public class HandlerHelper {
    public android.os.Handler handler;

    public HandlerHelper(android.os.Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
