// Stand-in for an obfuscated class of the firebase Flutter plugins (not served); a void result relay, called members only.
package b6;

public interface r_2 {

    void b();

    void a(Throwable error);
}
