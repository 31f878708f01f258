// Stand-in for an obfuscated datatransport-runtime lambda class (a critical section: kind and its target) (not served); holds what its callers give it.
package v;

public class z_2 {
    public final int kind;
    public final Object target;

    public z_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
