// Stand-in for an obfuscated datatransport transport-runtime internal class (SynchronizationGuard over the event store) (not served); runs each critical section under its lock, hands back what the section returns, and keeps the events queued in it per transport target.
package storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EventStore {
    public final Map<Object, List<Object>> events = new LinkedHashMap<>();

    public synchronized Object runCriticalSection(Callable<?> section) {
        try {
            return section.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void persist(Object target, Object event) {
        events.computeIfAbsent(target, key -> new ArrayList<>()).add(event);
    }
}
