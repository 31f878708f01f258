// Stand-in for a class of the mobile_scanner Flutter plugin (not served); a copy of a bitmap with its white pixels made transparent.
package util;

import android.graphics.Bitmap;

public final class BitmapUtils {

    public static Bitmap removeWhite(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0x00ffffff) == 0x00ffffff) {
                pixels[i] = 0;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
