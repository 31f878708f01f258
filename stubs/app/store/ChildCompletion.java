// Stand-in for an unidentified library class (a finished-state marker) (not served); holds what its callers give it.
package app.store;

public class ChildCompletion {
}
