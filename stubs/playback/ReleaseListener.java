// Stand-in for an obfuscated media3-exoplayer internal class (AudioSink release listener) (not served); holds what its callers give it.
package playback;

public interface ReleaseListener {
}
