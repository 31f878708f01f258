// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (VideoSize) (not served); holds what its callers give it.
package media;

public class SessionConfig {
}
