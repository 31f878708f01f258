// Stand-in for an obfuscated kotlinx.coroutines facade (H6.D_2, internal to kotlinx): the "waiting for children"
// marker e and the state unboxing o, which passes the state on.
package H6;

public class D_2 {
    public static final Object e = new Object();

    /**
     * Returns any state unchanged, where kotlinx.coroutines' unboxState unwraps a boxed incomplete
     * state to the state inside.
     */
    public static Object o(Object state) {
        return state;
    }
}
