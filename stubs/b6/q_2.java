// Stand-in for an obfuscated class of the firebase Flutter plugins (not served); a result relay, called members only.
package b6;

public interface q_2 {

    void success(Object result);

    void a(Throwable error);
}
