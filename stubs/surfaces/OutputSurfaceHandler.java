// Stand-in for an obfuscated library output-surface handler (media3 video listener / Flutter surface producer) (not served); holds what its callers give it.
package surfaces;

public class OutputSurfaceHandler {
    public Listener listener;
    public Releaser releaser;

    public interface Listener {
        void onConfigChanged(media.SessionConfig config);
    }

    public interface Releaser {
        void release();
    }
}
