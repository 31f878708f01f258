// Stand-in for an unidentified library toggle callback (not served); holds what its callers give it.
package app.callback;

public interface ToggleCallback {
}
