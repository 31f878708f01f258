// Stand-in for an obfuscated Flutter embedding KeyEventChannel event holder (not served; the io.flutter stand-in has no counterpart); holds the callback its owner gives it.
package C;

public class y_2 {

    public Object b;
}
