// Stand-in for an obfuscated datatransport transport-runtime internal class (TransportBackend) (not served); holds what its callers give it.
package backendimpl;

public interface DefaultBackend {
    transport.TransportEvent decorate(transport.TransportEvent event);
}
