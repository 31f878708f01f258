// Stand-in for an obfuscated media3-exoplayer internal class (DefaultAudioSink release state) (not served); holds what its callers give it.
package audio;

public class AudioTrackSink {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static java.util.concurrent.ExecutorService releaseExecutor;
}
