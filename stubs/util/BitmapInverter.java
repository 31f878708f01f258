// Stand-in for a class of the mobile_scanner Flutter plugin (not served); called members only.
package util;

import android.graphics.Bitmap;

public final class BitmapInverter {

    /** The plugin's bitmap inversion is not served here. */
    public static Bitmap invert(Bitmap bitmap) {
        throw new UnsupportedOperationException("mobile_scanner's bitmap inversion is not served");
    }
}
