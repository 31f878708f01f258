// Stand-in for an obfuscated datatransport-runtime interface (SynchronizationGuard) (not served).
package A3;

public interface c_2 {
}
