// Stand-in for the flutter_image_compress Flutter plugin (not served) (its log helper) (not served); holds what its callers give it.
package app.charging;

public class Logger2 {
    public static void log(String message) {
        android.util.Log.i("ImageCompress", message);
    }
}
