// Stand-in for an obfuscated media3-exoplayer internal class (player with its analytics collector) (not served); holds what its callers give it.
package player;

public class PlayerImpl {
    public Analytics analytics;

    public PlayerImpl(Analytics analytics) {
        this.analytics = analytics;
    }

    /** The analytics collector: the player it watches and its media period queue tracker. */
    public static class Analytics {
        public Player player;
        public camera2.MediaQueueTracker queueTracker;

        public Analytics(Player player, camera2.MediaQueueTracker queueTracker) {
            this.player = player;
            this.queueTracker = queueTracker;
        }
    }

    public interface Player {
        Object currentTimeline();
    }
}
