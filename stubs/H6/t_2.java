// Stand-in for an obfuscated kotlinx.coroutines completed-exceptionally state (H6.t_2, internal to kotlinx): holds the cause.
package H6;

public class t_2 {
    public final Throwable a;
    public final boolean handled;

    public t_2(Throwable a, boolean handled) {
        this.a = a;
        this.handled = handled;
    }
}
