// Stand-in for an unidentified library class (a state owner synced from a flow) (not served); holds what its callers give it.
package app.store;

public class ChannelOwner {
    public State state = new State();
    public int syncCount;
    public boolean lastForce;

    public static void sync(ChannelOwner owner, boolean force) {
        owner.syncCount++;
        owner.lastForce = force;
    }

    public static class State {
        public Object value;

        public Object current() {
            return value;
        }
    }
}
