// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (event lambda) (not served); holds what its callers give it.
package camera;

public class EventCommand {
    public final int kind;
    public final Object entry;
    public final Object value;

    public EventCommand(int kind, Object entry, Object value) {
        this.kind = kind;
        this.entry = entry;
        this.value = value;
    }
}
