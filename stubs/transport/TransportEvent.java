// Stand-in for an obfuscated datatransport transport-runtime internal class (EventInternal) (not served); holds what its callers give it.
package transport;

public class TransportEvent {
}
