// Stand-in for an obfuscated Kotlin stdlib list builder (n6.c_2, internal to the stdlib): its length b,
// read-only flag c, shared empty instance d and mutability check i().
package n6;

public class c_2 {
    public static c_2 d = new c_2();
    public int b;
    public boolean c;

    public void i() {
        if (c) {
            throw new UnsupportedOperationException();
        }
    }
}
