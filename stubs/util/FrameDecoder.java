// Stand-in for a class of the mobile_scanner Flutter plugin (not served); called members only.
package util;

import android.graphics.Bitmap;

public final class FrameDecoder {

    /** The plugin's frame decoding is not served here. */
    public static Bitmap decode(camera.CapturedFrame frame) {
        throw new UnsupportedOperationException("mobile_scanner's frame decoding is not served");
    }
}
