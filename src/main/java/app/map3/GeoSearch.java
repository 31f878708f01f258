package app.map3;

public abstract class GeoSearch {
    /**
     * Shared holder read by the map classes for pin scales and the icon-change hook.
     */
    public static final MapState lock = new MapState();

    // Runs the address search on the IO dispatcher and reports the result to the callback.
    public static final void search(String query, y6.l_2 callback) {
        H6.D_2.i(H6.D_2.b(O6.e_2.c), new AddressSearchTask(query, callback, null));
    }
}
