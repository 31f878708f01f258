// Stand-in for an obfuscated Flutter embedding KeyEventChannel.EventResponseHandler (not served; the io.flutter stand-in has no counterpart); called members only.
package C0;

public interface h_2 {

    void g(boolean handled);
}
