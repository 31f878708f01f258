// Stand-in for an obfuscated Flutter embedding message handler (not served; the io.flutter stand-in has no counterpart); called members only.
package W5;

public interface b_2<T> {

    void k(T message, H2.l_2<T> reply);
}
