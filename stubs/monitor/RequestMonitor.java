// Stand-in for an obfuscated CameraX camera-camera2 internal class (RequestMonitor) (not served); holds what its callers give it.
package monitor;

public class RequestMonitor {
    public final java.util.Set<Object> pendingRequests = new java.util.HashSet<>();
}
