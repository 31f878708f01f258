// Stand-in for the flutter_image_compress Flutter plugin (not served) (EXIF orientation reader) (not served); holds what its callers give it.
package exif;

public class ExifReader {
    public final java.io.InputStream input;
    public int rotation;

    public ExifReader(java.io.InputStream input) {
        this.input = input;
    }

    public int rotationDegrees() {
        return rotation;
    }
}
