/*
 * Pairs a bitmap with its anchor point, both set once in the constructor.
 */
package app.map3;

import android.graphics.Bitmap;
import android.graphics.PointF;

public final class PinImage {
    public final Bitmap bitmap;
    public final PointF anchor;
    public PinImage(Bitmap bitmap, PointF pointF) {
        this.bitmap = bitmap;
        this.anchor = pointF;
    }

}
