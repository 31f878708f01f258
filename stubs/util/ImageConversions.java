// Stand-in for a class of the mobile_scanner Flutter plugin (not served); turns a camera frame's image (JPEG or YUV_420_888) into a bitmap.
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class ImageConversions {

    public static Bitmap toBitmap(camera.ImageFrame frame) {
        Image image = frame.wrapped.image();
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = planes[0].getBuffer();
            buffer.rewind();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = sample(planes[0], x, y);
                int u = sample(planes[1], x / 2, y / 2) - 128;
                int v = sample(planes[2], x / 2, y / 2) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int sample(Image.Plane plane, int x, int y) {
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
