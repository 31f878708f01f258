// Stand-in for an obfuscated class of the geolocator Flutter plugin (not served); a position callback holding the result (b) its owner gives it.
package R2;

import android.location.Location;

public abstract class f_2 {

    public V5.n_2 b;

    public abstract void a(Location location);

    public abstract void b(S2.b_2 errorCode);
}
