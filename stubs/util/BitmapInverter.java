// Stand-in for a class of the mobile_scanner Flutter plugin (not served); a copy of a bitmap with its colours inverted (light codes on dark become dark on light).
package util;

import android.graphics.Bitmap;

public final class BitmapInverter {

    public static Bitmap invert(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (~pixels[i] & 0x00ffffff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
