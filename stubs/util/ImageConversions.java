// Stand-in for a class of the mobile_scanner Flutter plugin (not served); called members only.
package util;

import android.graphics.Bitmap;

public final class ImageConversions {

    /** The plugin's frame-to-bitmap conversion is not served here. */
    public static Bitmap toBitmap(camera.ImageFrame frame) {
        throw new UnsupportedOperationException("mobile_scanner's frame conversion is not served");
    }
}
