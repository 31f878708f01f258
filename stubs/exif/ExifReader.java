// Stand-in for the flutter_image_compress Flutter plugin's EXIF orientation reader (not served); hands on to Android's own ExifInterface, which reads the orientation from the bytes.
package exif;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifReader {
    public final java.io.InputStream input;

    public ExifReader(java.io.InputStream input) {
        this.input = input;
    }

    /** The clockwise rotation, in degrees, that the EXIF orientation asks for; 0 when there is none. */
    public int rotationDegrees() throws IOException {
        switch (new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }
}
