// Stand-in for the obfuscated androidx.datastore Preferences.Key (not served); holds what its callers give it.
package v0;

/**
 * Keys compare by identity here, but androidx Preferences.Key compares equal by name.
 */
public class d_2 {
    public final String name;

    public d_2(String name) {
        this.name = name;
    }
}
