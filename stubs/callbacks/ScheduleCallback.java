// Stand-in for an obfuscated datatransport transport-runtime internal class (TransportScheduleCallback) (not served); holds what its callers give it.
package callbacks;

public interface ScheduleCallback {
    void onSchedule(Exception error);
}
