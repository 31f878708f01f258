// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (MediaPeriodId) (not served); holds what its callers give it.
package sources;

public class EventSource {
}
