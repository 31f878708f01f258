// Stand-in for an obfuscated CameraX camera-camera2 internal class (ZoomImpl) (not served); holds what its callers give it.
package camera2;

public class ZoomRegion {
    public android.graphics.Rect crop;

    public ZoomRegion(android.graphics.Rect crop) {
        this.crop = crop;
    }

    public android.graphics.Rect cropRegion() {
        return crop;
    }
}
