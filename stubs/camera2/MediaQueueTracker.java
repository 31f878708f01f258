// Stand-in for an obfuscated media3-exoplayer internal class (DefaultAnalyticsCollector.MediaPeriodQueueTracker) (not served); holds what its callers give it.
package camera2;

public class MediaQueueTracker {
    public Object queue;
    public media.MediaPeriodKey playingId;
    public media.MediaPeriodKey readingId;
    public media.MediaPeriodKey currentId;
    public timeline.TimelinePeriod period;
    public Object timeline;

    public static media.MediaPeriodKey findCurrentId(player.PlayerImpl.Player player, collect.ImmutableSeq queue, media.MediaPeriodKey playingId, timeline.TimelinePeriod period) {
        return null;
    }

    public void updateTimeline(Object timeline) {
        this.timeline = timeline;
    }
}
