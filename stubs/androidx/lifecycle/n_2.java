// Stand-in for the obfuscated androidx.lifecycle Lifecycle.Event (not served); holds what its callers give it.
package androidx.lifecycle;

public enum n_2 {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
}
