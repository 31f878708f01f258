// Stand-in for an unidentified library view holder (not served); holds what its callers give it.
package sources;

public interface MapViewHolder {
    void applyState(viewstate.ViewState state);
}
