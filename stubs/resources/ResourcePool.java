// Stand-in for an unidentified obfuscated library class (keyed resource pool) (not served); holds what its callers give it.
package resources;

public class ResourcePool {
    public final Object lock = new Object();
    public final java.util.Map<ExchangePoolKey, Object> entries = new java.util.LinkedHashMap<>();
    public final java.util.List<Object> released = new java.util.ArrayList<>();

    public void release(Object entry) {
        released.add(entry);
    }
}
