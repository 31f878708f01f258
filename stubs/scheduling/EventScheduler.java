// Stand-in for an obfuscated datatransport transport-runtime internal class (DefaultScheduler) (not served); holds what its callers give it.
package scheduling;

public class EventScheduler {
    public static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("DefaultScheduler");
    public BackendRegistry backendRegistry;
    public Object guard;

    public EventScheduler(BackendRegistry backendRegistry, Object guard) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
    }

    public interface BackendRegistry {
        Object get(String backendName);
    }
}
