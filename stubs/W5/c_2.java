// Stand-in for an obfuscated Flutter embedding BasicMessageChannel.Reply (not served; the io.flutter stand-in has no counterpart); called members only.
package W5;

public interface c_2<T> {

    void f(T reply);
}
