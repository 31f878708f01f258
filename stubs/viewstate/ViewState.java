// Stand-in for an unidentified library view state (not served); holds what its callers give it.
package viewstate;

public class ViewState {
}
