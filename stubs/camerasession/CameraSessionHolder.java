// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (the player the events go to) (not served); holds what its callers give it.
package camerasession;

public class CameraSessionHolder {
    public Session session;

    public CameraSessionHolder(Session session) {
        this.session = session;
    }

    public static class Session {
        public Object eventHandler;
        public media.SessionConfig sessionConfig;
        public media.SessionFormat format;
        public Listeners listeners = new Listeners();
        public EventQueue eventQueue = new EventQueue();
    }

    public static class Listeners {
        public final java.util.List<Object> sent = new java.util.ArrayList<>();

        public void sendEvent(int eventId, Object event) {
            sent.add(event);
        }
    }

    public static class EventQueue {
        public State state = new State();
        public Object current;
        public final java.util.List<Object> queued = new java.util.ArrayList<>();

        public Object currentEntry() {
            return current;
        }

        public Object entryFor(sources.EventSource source) {
            return source;
        }

        public void rootThread(Object entry, int eventId, Object event) {
            queued.add(event);
        }
    }

    public static class State {
        public Object source;
    }
}
