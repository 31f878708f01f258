// Stand-in for an obfuscated ML Kit InputImage (the served ML Kit has other member names); holds what its constructors are given.
package input;

import android.graphics.Bitmap;
import android.media.Image;

public class InputImage {

    public final Bitmap bitmap;
    public final Image image;
    public final int width;
    public final int height;
    public final int rotation;

    public InputImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.image = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotation = rotation;
    }

    public InputImage(Image image, int width, int height, int rotation) {
        this.bitmap = null;
        this.image = image;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public static void logImageStats(int format, int source, long startMs, int height, int width, int size, int rotation) {
    }

    /**
     * Accepts any rotation here; ML Kit's InputImage throws IllegalArgumentException for rotations
     * other than 0, 90, 180 and 270.
     */
    public static void checkRotation(int rotation) {
    }
}
