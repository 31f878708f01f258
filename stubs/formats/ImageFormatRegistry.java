// Stand-in for the flutter_image_compress Flutter plugin (not served) (format code to writer table) (not served); holds what its callers give it.
package formats;

public class ImageFormatRegistry {
    public static final java.util.Map<Integer, encoders.ImageFormatWriter> writers = new java.util.HashMap<>();
}
