// Stand-in for an obfuscated datatransport transport-runtime internal class (TransportContext) (not served); holds what its callers give it.
package transport;

public class TransportTarget {
    public String backendName;

    public TransportTarget(String backendName) {
        this.backendName = backendName;
    }
}
