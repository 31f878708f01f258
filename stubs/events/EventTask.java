// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (event lambda) (not served); holds what its callers give it.
package events;

public class EventTask {
    public final int kind;

    public EventTask(int kind) {
        this.kind = kind;
    }
}
