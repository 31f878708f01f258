// Stand-in for an obfuscated kotlinx.coroutines dispatch exception (H6.J_2, internal to kotlinx): wraps its cause a.
package H6;

public class J_2 extends Exception {
    public final Throwable a;

    public J_2(Throwable a) {
        super(a);
        this.a = a;
    }
}
