// Stand-in for an obfuscated class of unidentified library code (not served); holds the value (f) its owner gives it.
package T2;

public abstract class d_2 {

    public Object f;

    public abstract void h(Object value);
}
