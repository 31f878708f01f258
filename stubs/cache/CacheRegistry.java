// Stand-in for the firebase_core Flutter plugin registry cache (not served) (not served); holds what its callers give it.
package cache;

public class CacheRegistry {
    public static final java.util.Map<String, Object> entries = new java.util.HashMap<>();
}
