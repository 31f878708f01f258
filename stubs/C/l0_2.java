// Stand-in for an unidentified obfuscated library class holding a session listener (not served); holds what its callers give it.
package C;

public class l0_2 {
    public Object c;

    public l0_2(Object c) {
        this.c = c;
    }
}
