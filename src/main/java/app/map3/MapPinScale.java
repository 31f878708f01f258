/*
 * Immutable value holding a pin scale factor and its border size. MapScales reads factor as the
 * zoom scale and returns border for a matching factor.
 */
package app.map3;

public final class MapPinScale {
    public final float factor;
    public final float border;


    public MapPinScale(float factor, float border) {
        this.factor = factor;
        this.border = border;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapPinScale)) {
            return false;
        }
        MapPinScale mapPinBucketScale = (MapPinScale) obj;
        // Float.compare makes NaN equal to itself and keeps 0.0f and -0.0f apart, in line with
        // Float.hashCode.
        if (Float.compare(this.factor, mapPinBucketScale.factor) != 0) {
            return false;
        }
        if (Float.compare(this.border, mapPinBucketScale.border) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(factor) + hash(border).
        return Float.hashCode(this.border) + (Float.hashCode(this.factor) * 31);
    }

    @Override
    public final String toString() {
        return "MapPinScale(factor=" + this.factor + ", border=" + this.border + ")";
    }
}
