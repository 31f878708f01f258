// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (DecoderCounters used as a lock) (not served); holds what its callers give it.
package camerasession;

public class SessionLock {
}
