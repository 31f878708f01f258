// Stand-in for an invented library name (not served): a registry of services by class; holds only
// what is put into it.
package locator;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
