// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (DecoderCounters) (not served); holds what its callers give it.
package camerasession;

public class SessionListener {
}
