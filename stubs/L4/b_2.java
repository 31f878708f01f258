// Stand-in for an obfuscated firebase-encoders-json EncodingException (the served one has other member names); called members only.
package L4;

public class b_2 extends RuntimeException {

    public b_2(String message) {
        super(message);
    }
}
