// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (log tag) (not served); holds what its callers give it.
package app.tasks2;

public class LogTags {
    public static final String TAG = "MediaCodecVideoRenderer";
}
