// Stand-in for an obfuscated datatransport-runtime interface (EventStore) (not served).
package z3;

public interface d_2 {
}
