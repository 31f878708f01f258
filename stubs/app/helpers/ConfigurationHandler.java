// Stand-in for an obfuscated media3-exoplayer internal class (WakeLockManager internal) (not served); holds what its callers give it.
package app.helpers;

public class ConfigurationHandler {
    public final android.content.Context context;
    public final int kind;

    public ConfigurationHandler(android.content.Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
