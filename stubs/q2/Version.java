// Stand-in for an obfuscated library version value (q2.Version, not served); holds what its caller gives it.
package q2;

public class Version {
    public final String description;
    public final int major;
    public final int minor;
    public final int patch;

    public Version(String description, int major, int minor, int patch) {
        this.description = description;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
