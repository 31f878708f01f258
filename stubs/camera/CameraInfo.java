// Stand-in for an obfuscated CameraX internal class (camera identifier) (not served); holds what its callers give it.
package camera;

public class CameraInfo {
    public final java.util.List<String> ids;
    public final Object extra;

    public CameraInfo(java.util.List<String> ids, Object extra) {
        this.ids = ids;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CameraInfo" + ids;
    }
}
