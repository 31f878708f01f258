// Stand-in for the flutter_image_compress Flutter plugin's format table (not served): format code to writer, 0 JPEG, 1 PNG, 3 WEBP (2, HEIC, has no writer here).
package formats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageFormatRegistry {
    public static final java.util.Map<Integer, encoders.ImageFormatWriter> writers = new java.util.HashMap<>();

    static {
        writers.put(0, new BitmapWriter(Bitmap.CompressFormat.JPEG));
        writers.put(1, new BitmapWriter(Bitmap.CompressFormat.PNG));
        writers.put(3, new BitmapWriter(Bitmap.CompressFormat.WEBP));
    }

    /**
     * Decodes the image, shrinks it to fit width x height keeping its shape (never enlarging it),
     * turns it clockwise by rotation degrees, mirrors it when flip is set, and encodes it at quality.
     */
    public static class BitmapWriter implements encoders.ImageFormatWriter {
        public final Bitmap.CompressFormat format;

        public BitmapWriter(Bitmap.CompressFormat format) {
            this.format = format;
        }

        @Override
        public void write(android.content.Context context, byte[] bytes, java.io.OutputStream output, int width, int height, int quality, int rotation, boolean flip, int nv21PresetSize) {
            Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            float scale = Math.min(1f, Math.min(width / (float) source.getWidth(), height / (float) source.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(flip ? -scale : scale, scale);
            matrix.postRotate(rotation);
            Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            result.compress(format, quality, output);
        }
    }
}
