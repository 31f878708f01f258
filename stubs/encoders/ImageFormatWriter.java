// Stand-in for the flutter_image_compress Flutter plugin (not served) (image encoder) (not served); holds what its callers give it.
package encoders;

public interface ImageFormatWriter {
    void write(android.content.Context context, byte[] bytes, java.io.OutputStream output, int width, int height, int quality, int rotation, boolean flip, int nv21PresetSize);
}
