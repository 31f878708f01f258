// Stand-in for an obfuscated datatransport-runtime exception (SynchronizationException) (not served).
package A3;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
