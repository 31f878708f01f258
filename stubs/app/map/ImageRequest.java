// Stand-in for a class of the mobile_scanner Flutter plugin (not served); an image request: holds the orientation source, the remove-white flag and the image callback its owner gives it.
package app.map;

public class ImageRequest {

    public Orientation orientation;
    public boolean removeWhite;
    public ImageCallback callback;

    public interface Orientation {
        Object cameraInfo();
    }

    public interface ImageCallback {
        void onImageReady(java.util.List<?> results, byte[] image, int width, int height);
    }
}
