// Stand-in for a class of unidentified library code (not served); holds the bitmap cache its owner gives it.
package markers;

import android.graphics.Bitmap;
import java.util.Map;

public class MarkerImageLoader {

    public Map<String, Bitmap> bitmapCache;
}
