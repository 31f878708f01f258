// Stand-in for a class of the mobile_scanner Flutter plugin (not served); decodes a captured camera frame into a bitmap.
package util;

import android.graphics.Bitmap;

public final class FrameDecoder {

    public static Bitmap decode(camera.CapturedFrame frame) {
        return ImageConversions.toBitmap((camera.ImageFrame) frame);
    }
}
