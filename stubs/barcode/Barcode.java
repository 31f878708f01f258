// Stand-in for an obfuscated ML Kit Barcode (the served ML Kit has other member names); holds the delegate and corner points its owner gives it.
package barcode;

import android.graphics.Point;

public class Barcode {

    public Delegate delegate;
    public Point[] cornerPoints;

    public interface Delegate {
        String rawValue();
    }
}
