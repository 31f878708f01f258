// Stand-in for an obfuscated media3-exoplayer internal class (WifiLockManager internal) (not served); holds what its callers give it.
package app.helpers;

public class HotelCollectionFactory {
    public final int kind;
    public final android.content.Context context;

    public HotelCollectionFactory(int kind, android.content.Context context) {
        this.kind = kind;
        this.context = context;
    }
}
