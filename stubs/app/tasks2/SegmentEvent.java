// Stand-in for an obfuscated media3-common internal class (ListenerSet.Event) (not served); holds what its callers give it.
package app.tasks2;

public interface SegmentEvent {
    void invoke(Object listener);
}
