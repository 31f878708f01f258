// Stand-in for an unidentified library session listener (not served); holds what its callers give it.
package app.session;

public interface SessionListener {
    void deliver(int code, java.io.Serializable value);
}
