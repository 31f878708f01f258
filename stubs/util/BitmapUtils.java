// Stand-in for a class of the mobile_scanner Flutter plugin (not served); called members only.
package util;

import android.graphics.Bitmap;

public final class BitmapUtils {

    /** The plugin's white-background removal is not served here. */
    public static Bitmap removeWhite(Bitmap bitmap) {
        throw new UnsupportedOperationException("white-background removal is not served");
    }
}
