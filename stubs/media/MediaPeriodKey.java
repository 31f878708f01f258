// Stand-in for an obfuscated media3-exoplayer internal class (MediaSource.MediaPeriodId) (not served); holds what its callers give it.
package media;

public class MediaPeriodKey {
}
