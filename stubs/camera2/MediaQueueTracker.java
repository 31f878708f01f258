// Stand-in for an obfuscated media3-exoplayer internal class (DefaultAnalyticsCollector.MediaPeriodQueueTracker) (not served); holds what its callers give it.
package camera2;

public class MediaQueueTracker {
    public Object queue;
    public media.MediaPeriodKey playingId;
    public media.MediaPeriodKey readingId;
    public media.MediaPeriodKey currentId;
    public timeline.TimelinePeriod period;
    public Object timeline;

    /** The period now playing: the playing one while the queue holds it, else the queue's first; null for an empty queue. */
    public static media.MediaPeriodKey findCurrentId(player.PlayerImpl.Player player, collect.ImmutableSeq queue, media.MediaPeriodKey playingId, timeline.TimelinePeriod period) {
        // The player and period are ignored here; media3 finds the current period from the
        // player's timeline position.
        if (queue.isEmpty()) {
            return null;
        }
        return playingId != null && queue.contains(playingId) ? playingId : (media.MediaPeriodKey) queue.get(0);
    }

    public void updateTimeline(Object timeline) {
        this.timeline = timeline;
    }
}
