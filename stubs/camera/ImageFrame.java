// Stand-in for an obfuscated CameraX ImageProxy (the served camera-core has other member names); holds the image, image info and size its owner gives it.
package camera;

import android.media.Image;

public abstract class ImageFrame implements CapturedFrame {

    public Wrapped wrapped;
    public Info imageInfo;
    public int width;
    public int height;

    public interface Wrapped {
        Image image();
    }

    public interface Info {
        int rotationDegrees();
    }
}
