// Stand-in for an obfuscated datatransport-runtime class (SQLiteEventStore, also the synchronization guard; v = runCriticalSection) (not served); the same guard and store as storage.EventStore.
package z3;

import java.util.concurrent.Callable;

public class g_2 extends storage.EventStore implements d_2, A3.c_2 {

    public Object v(Object criticalSection) {
        return runCriticalSection((Callable<?>) criticalSection);
    }
}
