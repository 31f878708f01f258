// Stand-in for an obfuscated datatransport transport-runtime internal class (SynchronizationGuard) (not served); holds what its callers give it.
package storage;

public class EventStore {
    public Object runCriticalSection(Runnable section) {
        section.run();
        return null;
    }
}
