// Stand-in for an obfuscated datatransport-runtime class (SQLiteEventStore, also the synchronization guard; v = runCriticalSection) (not served); keeps the last section it was given.
package z3;

public class g_2 implements d_2, A3.c_2 {
    public Object lastSection;

    public Object v(Object criticalSection) {
        lastSection = criticalSection;
        return null;
    }
}
