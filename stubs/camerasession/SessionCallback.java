// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (video size event) (not served); holds what its callers give it.
package camerasession;

public class SessionCallback {
    public final media.SessionConfig config;

    public SessionCallback(media.SessionConfig config) {
        this.config = config;
    }
}
