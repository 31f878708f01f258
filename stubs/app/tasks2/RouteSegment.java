// Stand-in for an obfuscated media3-common internal class (ListenerSet.ListenerHolder) (not served); holds what its callers give it.
package app.tasks2;

public class RouteSegment {
    public Object listener;
    public boolean released;
    public boolean pending;
    public java.util.Set<Integer> flags = new java.util.HashSet<>();

    public RouteSegment(Object listener) {
        this.listener = listener;
    }
}
